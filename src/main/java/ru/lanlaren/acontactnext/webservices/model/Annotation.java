package ru.lanlaren.acontactnext.webservices.model;

/**
 * Summary of the reviews of one number: a short title and a comment.
 */
public final class Annotation
{
    private final String title;
    private final String comment;

    public Annotation(String title, String comment)
    {
        this.title = (title == null ? "" : title);
        this.comment = (comment == null ? "" : comment);
    }

    public String getTitle() { return title; }

    public String getComment() { return comment; }

    /* Empty when neither a title nor a comment was found. */
    public boolean isEmpty() { return title.length() == 0 && comment.length() == 0; }
}
