// Stands in for the IM cloud's io.rong.imkit.fragment.ConversationListFragment, the list of the
// user's conversations that a layout places with a <fragment> tag: the connected user's private
// conversations kept in this process (RongIMClientWrapper), the latest first, each named by the
// UserInfoProvider; a tap starts that conversation through RongIM.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends ListFragment {

    // Once the activity's onCreate has finished, so that the UserInfoProvider it sets is the one asked.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ArrayAdapter<Conversation> adapter = new ArrayAdapter<Conversation>(getActivity(),
                android.R.layout.simple_list_item_1, RongIM.getInstance().getRongIMClient().getConversationList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getConversationTitle());
                return row;
            }
        };
        Runnable named = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        for (int i = 0; i < adapter.getCount(); i++) {
            RongIM.nameConversation(adapter.getItem(i), named);
        }
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Conversation conversation = (Conversation) l.getItemAtPosition(position);
        RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(),
                conversation.getConversationTitle());
    }
}
