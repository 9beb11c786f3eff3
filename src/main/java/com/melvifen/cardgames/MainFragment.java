/*
 * Shows a pager of six placeholder pages, each a panel in the primary color with its zero-based
 * position centered in large bold white text. onCreateView clears the container, inflates the
 * layout and attaches the inner adapter. The adapter builds each page's views in code and removes
 * them when the pager drops a page.
 */
package com.melvifen.cardgames;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // prevent duplicate views
        if (container != null) {
            // Runs before inflation, so every view the container already holds is removed and
            // repeated creation does not stack layouts on top of each other.
            container.removeAllViews();
        }


        View v = inflater.inflate(R.layout.fragment_main, container, false);

        View fab = v.findViewById(R.id.button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        final ViewPager pager = v.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter());
        return v;
    }

    private class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One LayoutParams object, wrap-content and centered in parent, is shared by the text
            // and its panel; the centering rule is what places the text in the middle of the
            // panel.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            TextView textView = getTextView(container.getContext());
            // Shows the page index, "0" through "5".
            textView.setText(String.valueOf(position));
            textView.setLayoutParams(rlp);

            RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.colorPrimary));
            relativeLayout.setLayoutParams(rlp);
            relativeLayout.addView(textView);
            container.addView(relativeLayout);

            // The panel is the page's key object: isViewFromObject matches it by identity, and
            // destroyItem removes it from the pager.
            return relativeLayout;
        }

        private TextView getTextView(Context context) {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(30);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            return textView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            // Fixed page count, positions 0 to 5.
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
