// Stand-in for the RongCloud IM kit (io.rong.imkit), which no registry serves: the conversation list, one row for
// each conversation that holds messages in ConversationFragment, the latest first.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ListView listView;
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    public ConversationListFragment() {
    }

    /** rong://<包名>/conversationlist?private=false&group=true... */
    public void setUri(Uri uri) {
        // The URI is stored but never read, so every conversation type is listed; in RongCloud its
        // query parameters choose which types appear and whether they are merged.
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        listView = new ListView(getActivity());
        TextView emptyView = new TextView(getActivity());
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        layout.addView(listView);
        layout.addView(emptyView);
        listView.setEmptyView(emptyView);
        // 点一行打开该会话，与融云的会话 Intent 相同，由清单里的 intent-filter 找到会话页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> row = rows.get(position);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + getActivity().getPackageName())
                        .buildUpon().appendPath("conversation").appendPath(row.get("type"))
                        .appendQueryParameter("targetId", row.get("targetId"))
                        .appendQueryParameter("title", row.get("title")).build()));
            }
        });
        return layout;
    }

    /** 回到列表时（如从会话页返回）重新列出会话。 */
    @Override
    public void onResume() {
        // Rows are rebuilt only here, so the list stays fixed while showing, unlike RongCloud's
        // list, which updates as messages arrive.
        super.onResume();
        rows.clear();
        for (Map.Entry<String, ConversationFragment.Chat> entry : ConversationFragment.chats.entrySet()) {
            ConversationFragment.Chat chat = entry.getValue();
            Map<String, String> row = new HashMap<String, String>();
            row.put("targetId", entry.getKey());
            row.put("type", chat.type);
            row.put("title", chat.title);
            row.put("message", chat.messages.get(chat.messages.size() - 1));
            rows.add(0, row);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "message"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
