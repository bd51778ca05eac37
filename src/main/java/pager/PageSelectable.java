package pager;

/**
 * A pager page that is told when it becomes, or stops being, the selected page.
 */
public interface PageSelectable {
    /**
     * False when another page becomes the selected one.
     */
    void setPageSelected(boolean pageSelected);
}
