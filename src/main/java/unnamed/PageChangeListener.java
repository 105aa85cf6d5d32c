package unnamed;

import android.support.v4.view.ViewPager;

import ru.calvimex.antmobile.MainActivity;

/**
 * Refreshes the tariff spinner of the taxi meter or tariff setup page when that page is selected,
 * so tariffs edited on one page show on the other.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final MainActivity activity;

    public PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (position == AppConfig.pageTaxiMeter && activity.changePlanSpinner != null) {
            activity.refreshChangePlanSpinner(3);
        }
        if (position == AppConfig.pageTariffSetup && activity.tariffPlanSpinner != null) {
            activity.refreshTariffSpinner(3);
        }
    }
}
