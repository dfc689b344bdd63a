// Stand-in for the RongCloud IM kit (io.rong.imkit), which no registry serves: the conversation list, always
// empty here since no messages arrive.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ConversationListFragment extends Fragment {
    private Uri uri;

    public ConversationListFragment() {
    }

    /** rong://<包名>/conversationlist?private=false&group=true... */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        ListView listView = new ListView(getActivity());
        TextView emptyView = new TextView(getActivity());
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        layout.addView(listView);
        layout.addView(emptyView);
        listView.setEmptyView(emptyView);
        return layout;
    }
}
