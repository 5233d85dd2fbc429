/*
 * Hosts five courseware pages in a ViewPager, switched either by swiping or by five type buttons.
 * Pages come from the subclass through createPagerFragment, via the inner adapter. currentIndex is
 * the shared state: onCreate seeds it, and both button clicks and page changes update it.
 * updateButtonStatus disables the button of the selected page. When a page is selected, its
 * fragment is notified through IPagerFragment.onFragmentSelected if it implements that interface.
 */
package com.iflytek.real.app.localview;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.iflytek.realtimemirco.R;

/**
 * 课件
 */
public abstract class BaseCoursewareFragment extends Fragment implements
        View.OnClickListener, ViewPager.OnPageChangeListener, Handler.Callback {

    private Button pptButton;
    private Button allButton;
    private Button pdfButton;
    private Button wordButton;
    private Button excelButton;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the selected page, from 0 to 4 to match the adapter's count of five. initView and
     * onViewCreated read it to restore the selection.
     */
    private int currentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            currentIndex = 0;
        } else {
            // On re-creation the tab comes from the "tab_index" entry; Bundle.getInt gives 0 when
            // that key is absent.
            currentIndex = savedInstanceState.getInt("tab_index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_local_net_coursewares, container, false);
        initView(root);
        return root;
    }

    public int getTabSelection() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView(View root) {
        pptButton = (Button) root.findViewById(R.id.btn_ppt);
        allButton = (Button) root.findViewById(R.id.btn_all);
        pdfButton = (Button) root.findViewById(R.id.btn_pdf);
        wordButton = (Button) root.findViewById(R.id.btn_word);
        excelButton = (Button) root.findViewById(R.id.btn_excel);

        viewPager = (ViewPager) root.findViewById(R.id.pager_local_cw);

        allButton.setOnClickListener(this);
        pptButton.setOnClickListener(this);
        pdfButton.setOnClickListener(this);
        wordButton.setOnClickListener(this);
        excelButton.setOnClickListener(this);

        pagerAdapter = new CustomPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Opens the page held in currentIndex, so a restored tab shows its own page rather than
        // page 0.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the button state once the view exists, for the index chosen in onCreate.
        updateButtonStatus(currentIndex);
    }

    /**
     * Enables every child of the buttons' LinearLayout except the one at index pos, which is
     * disabled to mark the current tab. The children must therefore be in page order: for page 3,
     * child 3 is disabled and the other children stay enabled.
     */
    private void updateButtonStatus(int pos) {
        LinearLayout btnContainer = (LinearLayout) allButton.getParent();
        for (int i = 0; i < btnContainer.getChildCount(); ++i) {
            if (i == pos) {
                btnContainer.getChildAt(i).setEnabled(false);
            } else {
                btnContainer.getChildAt(i).setEnabled(true);
            }
        }
    }

    private void setPagerItemSelected(int index) {
        currentIndex = index;
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Buttons map to pages as all 0, ppt 1, word 2, pdf 3, excel 4. When the page changes,
     * setCurrentItem leads to onPageSelected, which updates the buttons.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_all) {
            setPagerItemSelected(0);
        } else if (viewId == R.id.btn_ppt) {
            setPagerItemSelected(1);
        } else if (viewId == R.id.btn_pdf) {
            setPagerItemSelected(3);
        } else if (viewId == R.id.btn_word) {
            setPagerItemSelected(2);
        } else if (viewId == R.id.btn_excel) {
            setPagerItemSelected(4);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        updateButtonStatus(position);
        // On a FragmentStatePagerAdapter, instantiateItem returns the fragment already held for
        // that position when there is one. This reaches the live page instead of asking the
        // subclass for a new one.
        Fragment curFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (curFragment instanceof IPagerFragment) {
            ((IPagerFragment) curFragment).onFragmentSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Supplies the page fragment for a position from 0 to 4; the adapter calls it each time a page
     * has to be built.
     */
    protected abstract Fragment createPagerFragment(int position);

    public class CustomPagerAdapter extends FragmentStatePagerAdapter {
        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createPagerFragment(position);
        }

        @Override
        public int getCount() {
            return 5;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so
         * createPagerFragment runs again for each one.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
