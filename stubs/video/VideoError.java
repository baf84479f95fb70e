package video;

// Stand-in for an outside video player's error: the video can't be played here.
public class VideoError {
}
