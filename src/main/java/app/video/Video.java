package app.video;

public class Video {
    public final String id, title, description, thumbnail, link;

    public Video(String id, String title, String description, String thumbnail, String link) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.link = link;
    }
}
