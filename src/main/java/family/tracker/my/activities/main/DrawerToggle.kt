/*
 * Connects a DrawerLayout to an activity's toolbar through ActionBarDrawerToggle, supplying the
 * open and close description strings, and adds no behavior of its own.
 */
package family.tracker.my.activities.main

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity

import family.tracker.my.R

class DrawerToggle internal constructor(drawer: DrawerLayout, activity: FragmentActivity, toolbar: Toolbar) :
    ActionBarDrawerToggle(activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
