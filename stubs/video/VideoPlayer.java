package video;

// Stand-in for an outside video player's player handle (the help video): see VideoFragment.
public interface VideoPlayer {

    void setSource(String videoId);

    void setPlaying(boolean playing);

    void stop();

    // What gave out the player.
    interface Source {
    }

    interface LoadCallback {
        void onLoaded(Source source, VideoPlayer player, boolean restored);

        void onError(Source source, VideoError error);
    }
}
