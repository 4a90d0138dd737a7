package app.model;

/** A news card. */
public class DynaContent {
    public String id, title, excerpt, content, imgUrl, callToAction;
}
