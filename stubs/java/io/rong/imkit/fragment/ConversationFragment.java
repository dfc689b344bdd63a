// Stand-in for the RongCloud IM kit (io.rong.imkit), which no registry serves: one conversation, its messages kept
// in memory per targetId, with an input box and a send button; nothing leaves the phone.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends Fragment {

    /** 有消息的会话，按 targetId；最近发过消息的排在最后。 */
    static Map<String, Chat> chats = new LinkedHashMap<String, Chat>();

    static class Chat {
        String type;
        String title;
        final List<String> messages = new ArrayList<String>();
    }

    /** 会话取自所在页面的 rong://<包名>/conversation/<类型>?targetId=...&title=... */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        final String type = uri.getLastPathSegment();
        final String targetId = uri.getQueryParameter("targetId");
        final String title = uri.getQueryParameter("title");
        final Chat chat = chats.containsKey(targetId) ? chats.get(targetId) : new Chat();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, chat.messages);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputBar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        inputBar.addView(send);
        layout.addView(inputBar);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = input.getText().toString().trim();
                if (message.length() == 0) {
                    return;
                }
                chat.type = type;
                chat.title = title;
                // Messages live only in the static map: they are never sent, show only what this
                // device typed, and vanish with the process, whereas RongCloud delivers them and
                // stores both sides' history on the device.
                chat.messages.add(message);
                chats.remove(targetId);
                chats.put(targetId, chat);
                adapter.notifyDataSetChanged();
                input.setText("");
            }
        });
        return layout;
    }
}
