/*
 * Factory that builds a view holder for a given view type.
 */
package com.milaren.kuaidian.library.adapter;

public interface ViewHolderCreator<ItemDataType> {
    ViewHolderBase<ItemDataType> createViewHolder(int viewType);
}
