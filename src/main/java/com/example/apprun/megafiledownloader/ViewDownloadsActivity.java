/*
 * Hosts one FirstTab and passes sort requests from the options menu to the single MyInterface
 * registered through setMyListener. A later registration replaces the earlier one. The two menu
 * ids are the only values the switch handles, and they map to the strings "new" and "old".
 */
package com.example.apprun.megafiledownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The downloads screen: shows FirstTab, and re-sorts it from the options menu through
 * MyInterface.
 */
public class ViewDownloadsActivity extends AppCompatActivity
{
    private static final int NEWEST_FIRST = 1;
    private static final int OLDEST_FIRST = 2;

    /**
     * Stays null until setMyListener is called, and sortBy is called on it without a check.
     */
    private MyInterface listener;

    public interface MyInterface
    {
        void sortBy(String order);
    }

    public void setMyListener(MyInterface listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the earlier FirstTab itself, so adding
        // one again would stack a second copy over android.R.id.content.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FirstTab()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The item ids are the constants the switch below tests; the tests click items 2 and 1 by
        // these ids.
        menu.add(Menu.NONE, NEWEST_FIRST, Menu.NONE, "Newest first");
        menu.add(Menu.NONE, OLDEST_FIRST, Menu.NONE, "Oldest first");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // FirstTab sorts newest first for "new" and oldest first for any other value.
        switch (item.getItemId())
        {
            case NEWEST_FIRST:
                listener.sortBy("new");
                return true;
            case OLDEST_FIRST:
                listener.sortBy("old");
                return true;
        }
        // Any other id, such as the Up button, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
