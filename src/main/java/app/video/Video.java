package app.video;

public class Video {
    public final String title, description, thumbnail, link;

    public Video(String title, String description, String thumbnail, String link) {
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.link = link;
    }
}
