package paging;

// Page bookkeeping of a paged list; CreateCrossListActivity keeps its pages itself.
public class PageTracker {
}
