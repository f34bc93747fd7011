/*
 * Switches the main navigator to one page per tab. Codes 0 to 3 select home, messages, send and
 * clock, and any other code, including 4, selects the vehicle page.
 */
package app.actions;

import core.MainNavigator;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {

    public final int action;
    public final MainNavigator navigator;

    public TabClickListener(MainNavigator mainNavigator, int tab) {
        this.action = tab;
        this.navigator = mainNavigator;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> navigator.showPage("home");
            case 1 -> navigator.showPage("msgs");
            case 2 -> navigator.showPage("send");
            case 3 -> navigator.showPage("clock");
            default -> navigator.showPage("vehicle");
        }
    }
}
