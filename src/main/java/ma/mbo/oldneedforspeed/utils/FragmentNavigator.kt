/*
 * Switches the screen shown in the home container through the activity's support FragmentManager.
 * The menu replaces whatever is there, the level screen is added over it, and a race replaces
 * both.
 */
package ma.mbo.oldneedforspeed.utils

import android.support.v4.app.FragmentActivity

import ma.mbo.oldneedforspeed.R
import ma.mbo.oldneedforspeed.activities.HomeActivity
import ma.mbo.oldneedforspeed.fragments.LevelSelectFragment
import ma.mbo.oldneedforspeed.fragments.MainMenuFragment
import ma.mbo.oldneedforspeed.fragments.PlayFourFragment
import ma.mbo.oldneedforspeed.fragments.PlayThreeFragment
import ma.mbo.oldneedforspeed.fragments.PlayTwoFragment

/**
 * Switches the screens in activity_home's container. The level screen and the races go on the
 * back stack, so back returns to the screen before them.
 */
object FragmentNavigator {

    fun showMainMenuFragment(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, MainMenuFragment())
            .commit()
    }

    // The level screen lies over the menu.
    fun showLevelSelectFragment(activity: FragmentActivity) {
        // The level screen is added rather than replaced, so the menu stays in the container
        // underneath and popping the back stack only removes this screen.
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.container, LevelSelectFragment())
            .addToBackStack(null)
            .commit()
    }

    fun showRaceFragment(activity: HomeActivity, lanes: Int) {
        // 3 and 4 pick their own races; any other count, including 2, gives the two-lane race.
        val fragment = when (lanes) {
            3 -> PlayThreeFragment.factory.newInstance(activity)
            4 -> PlayFourFragment.factory.newInstance(activity)
            else -> PlayTwoFragment.factory.newInstance(activity)
        }
        // Replace removes every fragment in the container, and the back stack entry brings them
        // back when back is pressed.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
