package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.calvimex.antmobile.MainActivity;
import ru.calvimex.antmobile.R;

/**
 * The pager's pages: one fragment per enabled page index. Fragments are kept in the fragment
 * manager under a tag per position, attached while their page is in the pager and detached after.
 */
public class SectionsPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public SectionsPagerAdapter(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        if (Features.taxiEnabled) {
            TaxiMeter.loadTariffs(context);
        }
    }

    @Override
    public int getCount() {
        return AppConfig.pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = "page:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        }
        else {
            fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("page", position);
            fragment.setArguments(args);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * One page. Its views are bound once they are in the pager, where the activity finds them.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(layoutOf(getArguments().getInt("page")), container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            int page = getArguments().getInt("page");
            MainActivity activity = (MainActivity) getActivity();
            activity.bindViewsForMode(page);
            if (page == AppConfig.pageSettings) {
                activity.loadSettings();
            }
            if (page == AppConfig.pageTariffSetup) {
                activity.refreshTariffSpinner(3);
            }
            if (page == AppConfig.pageTaxiMeter) {
                activity.refreshChangePlanSpinner(3);
            }
        }

        private static int layoutOf(int page) {
            if (page == AppConfig.pageTaxiMeter) {
                return R.layout.page_taximeter;
            }
            if (page == AppConfig.pageTariffSetup) {
                return R.layout.page_tariffsetup;
            }
            if (page == AppConfig.pageStatus) {
                return R.layout.page_status;
            }
            if (page == AppConfig.pageSettings) {
                return R.layout.page_settings;
            }
            if (page == AppConfig.pageRegister) {
                return R.layout.page_register;
            }
            if (page == AppConfig.pageHelp) {
                return R.layout.page_help;
            }
            return R.layout.page_helptaxi;
        }
    }
}
