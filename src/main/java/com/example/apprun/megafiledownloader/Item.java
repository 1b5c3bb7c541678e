/*
 * An immutable pair fixed in the constructor. An adapter that renders items through toString shows
 * only the text and leaves the icon int to other code.
 */
package com.example.apprun.megafiledownloader;

/**
 * An entry of FirstTab's action dialog: its text, shown through toString, and its icon.
 */
public class Item
{
    public final String text;
    public final int icon;

    public Item(String text, int icon)
    {
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
