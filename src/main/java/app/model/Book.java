/*
 * A book record with public string fields. Fragments can fill it field by field after the
 * no-argument constructor, or pass all the values to the full constructor, and the adapters read
 * it through the getters.
 */
package app.model;

public class Book {
    /**
     * The fields are public, so CategoryFragment and FavouritesFragment set id, title and
     * coverImage directly. The fields they do not set stay null.
     */
    public String id, title, description, bgImage, coverImage, fileUrl, ratingCount, price, viewCount, author;

    /**
     * Used when only some fields are known, such as the three a store listing provides.
     */
    public Book() {
    }

    public Book(String id, String title, String description, String bgImage, String coverImage, String fileType,
                String fileUrl, String ratingCount, String price, String viewCount, String author) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.bgImage = bgImage;
        this.coverImage = coverImage;
        this.fileUrl = fileUrl;
        this.ratingCount = ratingCount;
        this.price = price;
        this.viewCount = viewCount;
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public String getPrice() {
        return price;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getAuthor() {
        return author;
    }
}
