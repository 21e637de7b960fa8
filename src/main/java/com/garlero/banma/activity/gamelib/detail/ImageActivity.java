/*
 * Shows a swipeable, zoomable gallery of images, starting at a chosen position, with a
 * "current/total" counter. getStartIntent packs the start index and the image list, as a JSON
 * string, into the Intent. onCreate binds the views, then initIntent decodes the list, then
 * initView builds one PhotoView per image. initView iterates the decoded list, so initIntent must
 * run first. SamplePagerAdapter serves these prebuilt views to the ViewPager, and the page
 * listener keeps currentIndex and the counter in step.
 */
package com.garlero.banma.activity.gamelib.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlero.banma.R;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.model.ImageBean;
import com.garlero.banma.utils.GsonUtil;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity {
    int currentIndex;

    List<ImageBean> images;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.index)
    TextView index;

    /**
     * The list is serialized with a generic TypeToken, so initIntent must decode it with the same
     * type for the elements to come back as ImageBean.
     */
    public static Intent getStartIntent(Context context, int currentIndex, List<ImageBean> imageBeanList) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("currentIndex", currentIndex);
        intent.putExtra("images", GsonUtil.toJson(imageBeanList, new TypeToken<List<ImageBean>>() {
        }));

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ButterKnife.bind(this);
        // Must precede initView, which reads images and currentIndex.
        initIntent();
        initView();
    }

    private void initIntent() {
        // A missing extra falls back to 0, the first page.
        currentIndex = getIntent().getIntExtra("currentIndex", 0);
        images = GsonUtil.getResult(getIntent().getStringExtra("images"), new TypeToken<List<ImageBean>>() {
        });
    }

    private void initView() {
        List<View> mViewList = new ArrayList<>();
        // Every page is created up front and kept in memory for the activity's lifetime, one
        // PhotoView per ImageBean.
        for (ImageBean image : images) {
            PhotoView imageView = new PhotoView(this);

            // Values starting with "http" are fetched through ImageLoader. Anything else is
            // treated as a local file path and decoded synchronously on the main thread. If
            // decoding fails, decodeFile returns null and the page stays blank.
            if (image.getUrl().startsWith("http")) {
                ImageLoader.getInstance().loadImage(this, image.getUrl(), imageView);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(image.getUrl());

                imageView.setImageBitmap(bitmap);
            }
            imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    // A tap closes the viewer only at a scale of exactly 1.0, so tapping a zoomed
                    // image does not leave the screen.
                    if (((PhotoView) view).getScale() == 1.0f) {
                        onBackPressed();
                    }
                }
            });

            mViewList.add(imageView);
        }

        viewPager.setAdapter(new SamplePagerAdapter(mViewList));
        // The listener is added after the jump to currentIndex, so the initial page is not
        // reported through onPageSelected; the counter is set by hand further down instead.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // The addition binds left to right, so the one-based number is computed before
                // concatenation: position 2 of 5 images gives "3/5".
                index.setText(currentIndex + 1 + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        index.setText(currentIndex + 1 + "/" + images.size());
    }

    /**
     * Each item key is the view itself. instantiateItem adds the prebuilt view at the given
     * position, isViewFromObject compares by identity, and destroyItem detaches that same view so
     * it can be added again later.
     */
    static class SamplePagerAdapter extends PagerAdapter {
        private final List<View> mViewList;

        public SamplePagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
