/*
 * Shows the game notifications stored in the cache as a list, or an empty view when there are
 * none. onCreate wires up the views and then calls loadMessages, which parses the stored JSON
 * strings on a background thread and passes the result to displayMessages on the UI thread. The
 * adapter reports deletes and opens back through the MessageListener methods. Those methods change
 * the same list the adapter holds, so the list and the visible rows stay in step.
 */
package com.talmelio.bongcrossword;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import app.puzzle.util.AppSettings;
import app.puzzle.util.PuzzleKeys;
import app.cache.CacheManager;
import model.GameNotification;
import com.google.gson.Gson;
import adapters.MessageAdapter;
import callbacks.MessageListener;

public class MessageActivity extends AppCompatActivity implements MessageListener {

    private Handler handler = new Handler();
    private View emptyView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter is built on this exact list, so removing from it in onMessageDeleted changes the
     * adapter's data too.
     */
    private List messages = new ArrayList();
    /**
     * Set in loadMessages; onMessageDeleted relies on it, which holds because loading starts in
     * onCreate before any row can be deleted.
     */
    private CacheManager messageStore;

    /**
     * Called after every change to the list, so exactly one of the two views is visible at a time.
     */
    private void updateEmptyState() {
        if (messages.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadMessages() {
        messageStore = CacheManager.getInstance(MessageActivity.this);
        final Gson jsonHelper = new Gson();
        //Load messages in background thread to
        //avoid UI Blockage
        new AsyncTask<Integer, Void, List>() {
            // The Integer argument passed to execute is not read here.
            @Override
            protected List doInBackground(Integer... integers) {
                // A local list, not the field; the field is replaced only on the UI thread in
                // displayMessages.
                List messages = new ArrayList();
                // Each stored string becomes one GameNotification, in the order the store returns
                // them.
                for (String message : (List<String>) messageStore.getMessages()) {
                    GameNotification m = jsonHelper.fromJson(message, GameNotification.class);
                    messages.add(m);
                }
                return messages;
            }

            @Override
            protected void onPostExecute(List messages){
                super.onPostExecute(messages);
                // This runs on the UI thread, so it may touch the views.
                displayMessages(messages);
            }
        }.execute(Integer.MIN_VALUE);
    }

    private void displayMessages(List messages){
        this.messages = messages;
        // A fresh adapter is made on every load, with this activity as its listener.
        adapter = new MessageAdapter(this.messages, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onMessageDeleted(String id, int position) {
        // The item leaves the list before the adapter is told, so later rows rebind with their
        // shifted positions; deleting index 2 of 5 leaves 4 items and rebinds from index 2.
        messages.remove(position);
        recyclerView.removeViewAt(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, messages.size());
        // The stored copy is removed by id, separately from the in-memory list.
        messageStore.removeAsync(id);
        updateEmptyState();
    }

    @Override
    public void onMessageOpened(int messageState, String gameId) {
        // Only states 1 and 2 open a game; any other state does nothing.
        if(messageState == 1 || messageState == 2)  {
            Intent intent = new Intent(this, YesterdayAnswerActivity.class);
            // Needs a signed-in user, since getUid is called straight on getCurrentUser; gameId
            // "abc" gives a path ending in "/abc/0/game.json".
            final String GAME_LOC = "bongcrossword/prod/usergames/" +
                    FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + gameId + "/0/game.json";
            intent.putExtra(getString(StringRes.extraGameLocation), GAME_LOC);
            intent.putExtra(getString(StringRes.extraDayKey), PuzzleKeys.todayKeyInt());
            intent.setAction(getString(StringRes.actionOpenGame));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
        setContentView(LayoutIds.message);
        // The stored message flag is reset to false each time this screen is created.
        AppSettings.getInstance().putBoolean(this, getString(StringRes.messageFlagKey), false);
        setTitle(getString(StringRes.messagesTitle));
        emptyView = findViewById(ViewIds.emptyView);
        recyclerView = (RecyclerView) findViewById(ViewIds.messageList);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(MessageActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "MessagePage", "HelpPage");
        // Runs last because its result uses recyclerView and emptyView, which must already be
        // found.
        loadMessages();
    }
}
