/*
 * Full-screen pager over image URLs passed through the launch intent, opened at a given index with
 * a position counter. start packs the array and index into extras that onCreate reads back under
 * the same keys. Each page is a fragment that loads its URL into a zoomable PhotoView with Glide,
 * and onPageSelected keeps the 1-based counter current.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JViewPager;

import app.browser.handlers.BlankProxyActivity;
import resources.LayoutRes;
import resources.ResourceIdsD;

import uk.co.senab.photoview.PhotoView;

public final class ImagePreviewActivity extends BlankProxyActivity {

    private TextView pageNumberText;
    private TextView pageCountText;
    private JViewPager pager;

    /**
     * The extra keys "imageUrls" and "startIndex" must match the ones onCreate reads.
     */
    public static void start(Context context, String[] imageUrls, int position) {
        Intent intent = ActivityLauncher.createIntent(context, ImagePreviewActivity.class);
        intent.putExtra("imageUrls", imageUrls);
        intent.putExtra("startIndex", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.M);
        pager = this.getView(ResourceIdsD.resLowerN1, JViewPager.class);
        String[] imageUrls = getIntent().getStringArrayExtra("imageUrls");
        // Defaults to the first image when no index was passed.
        int startIndex = getIntent().getIntExtra("startIndex", 0);
        pageNumberText = this.getView(ResourceIdsD.resS, TextView.class);
        pageCountText = this.getView(ResourceIdsD.resG0, TextView.class);
        // The counter is 1-based: startIndex 2 with five URLs shows "3" next to "5".
        pageNumberText.setText((startIndex + 1) + "");
        pageCountText.setText(imageUrls.length + "");

        // One page is added per URL. Each page's fragment comes from the position the pager
        // passes, so page i shows imageUrls[i]; the adapter is notified after every add.
        for (final String url : imageUrls) {
            pager.addPage(new JViewPager.Page("") {
                @Override
                public Fragment createFragment(int position, String title) {
                    return ImageFragment.newInstance(imageUrls[position]);
                }
            }, false);

            pager.getAdapter().notifyDataSetChanged();
        }

        // Of the three callbacks, only onPageSelected acts, updating the 1-based page number.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                pageNumberText.setText((position + 1) + "");
            }
        });

        // Runs after all pages exist so startIndex is in range; false jumps there without a scroll
        // animation.
        pager.setCurrentItem(startIndex, false);
    }

    /**
     * Keeps its URL in the arguments Bundle under "imageUrl", which Fragment restores when the
     * fragment is recreated.
     */
    public static class ImageFragment extends Fragment {

        public static Fragment newInstance(String url) {
            Fragment fragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("imageUrl", url);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = LayoutInflater.from(getContext()).inflate(LayoutRes.N, null);
            PhotoView photoView = (PhotoView) view.findViewById(ResourceIdsD.resF0);
            // Loads through the application context with a 200 ms cross-fade into the PhotoView.
            Glide.with(this.getContext().getApplicationContext()).load(this.getArguments().getString("imageUrl")).transition(
                    DrawableTransitionOptions.withCrossFade(200)
            ).into(photoView);
            return view;
        }
    }

}
