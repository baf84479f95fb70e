package video;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// Stand-in for an outside video player fragment: it shows the video's id and title, and as no
// video can play here, a request to play tells the listener so through onError.
public class VideoFragment extends Fragment implements VideoPlayer.Source {

    private TextView label;
    private String videoId;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    // Hands the player to the callback on the main looper, as a player service would.
    public void load(String apiKey, final VideoPlayer.LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(VideoFragment.this, new Player(callback), false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        label = new TextView(inflater.getContext());
        label.setGravity(Gravity.CENTER);
        label.setPadding(24, 24, 24, 24);
        show();
        return label;
    }

    private void show() {
        if (label != null && videoId != null) {
            label.setText("Help video\n" + videoId + "\n(video can't be played here)");
        }
    }

    private class Player implements VideoPlayer {
        private final LoadCallback callback;

        Player(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void setSource(String id) {
            videoId = id;
            show();
        }

        @Override
        public void setPlaying(boolean playing) {
            if (playing) {
                callback.onError(VideoFragment.this, new VideoError());
            }
        }

        @Override
        public void stop() {
        }
    }
}
