// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the display settings handed to BitmapLoadCallBack.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
