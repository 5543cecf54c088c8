package api;

/**
 * One item of the content server's lists: a keyboard, a wallpaper or a theme.
 */
public class ContentItem {
    public String shortname;
    public String title;
    public String group;

    @Override
    public String toString() {
        return title;
    }
}
