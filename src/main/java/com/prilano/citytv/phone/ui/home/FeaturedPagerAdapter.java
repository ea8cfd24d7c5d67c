/*
 * Pager adapter for the home screen's featured spotlight. The constructor filters the given
 * spotlights down to the first one whose schedule mentions today's three-letter weekday, so the
 * pager holds zero or one page. instantiateItem inflates that page, loads its large image and a
 * phone or tablet logo with Glide, and opens the show on tap. destroyItem and isViewFromObject
 * treat the inflated view itself as the page key.
 */
package com.prilano.citytv.phone.ui.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.prilano.citytv.phone.Application;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.ImageModel;
import com.prilano.citytv.phone.model.Spotlightjava;
import com.prilano.library.util.Devices;
import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FeaturedPagerAdapter extends PagerAdapter
{
    private static final String NAME = FeaturedPagerAdapter.class.getSimpleName();


    public boolean flag=false;

    private List<Spotlightjava> spotlightjavaList = new ArrayList<>();

    private Animation parallaxAnimation = null;

    public FeaturedPagerAdapter(List<Spotlightjava> spotlights)
    {
        // The loop stops at the first match, so later spotlights scheduled for the same day are
        // dropped.
        for (Spotlightjava spotlightjava : spotlights)
        {
            String currentDay= getWeekDay();

            // The schedule entries are joined into one bracketed string and searched for today's
            // name: entries "Mon" and "Fri" give "[Mon, Fri]", which matches on a Friday because
            // it contains "Fri".
            if (Arrays.asList(spotlightjava.schedule).toString().contains(currentDay))
            {
                spotlightjavaList.add(spotlightjava);
                break;
            }
        }
    }

    // --------------------------------------------------------------------------
    // Superclass lifecycle
    // --------------------------------------------------------------------------

    @Override
    public Object instantiateItem(ViewGroup parent, int position)
    {
        Logs.w(NAME, "instantiateItem");
        final View pagerItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepagefragment_title_cell, parent, false);

        // Set card's content
        final ImageView image = pagerItemView.findViewById(R.id.image);
        final ImageView showLogoView = pagerItemView.findViewById(R.id.showLogo);

        // Update content
        final ApplicationActivity context = (ApplicationActivity) parent.getContext();
        final Spotlightjava spotlightjava = spotlightjavaList.get(position);
        final int showId = spotlightjava.show.show_id;

        // A tap opens the spotlight's show, passing 0 as the second argument.
        pagerItemView.setOnClickListener(view -> context.onShowClick(spotlightjava.show.show_id,0));

        String logoUrl = "";
        String imageUrl = "";

        List<ImageModel> contentImages = spotlightjava.show.imageList;
        List<ImageModel> images = spotlightjava.image;

        // With showId 0 this branch is skipped, so the large image stays empty and is hidden
        // below, while the logo is still found by the lookup in the try block.
        if (showId != 0)
        {
            // The large image comes from the spotlight's own images, while the logos come from the
            // show's images.
            imageUrl = getUrl(images, "spotlight-large");
            if (!Devices.isTabletScreen(context))
            {
                logoUrl = getUrl(contentImages, "phone_logo");
            }
            else
            {
                logoUrl = getUrl(contentImages, "tablet_logo");
            }
        }

        try
        {
            // getUrl returns null when no image has the requested usage, and TextUtils.isEmpty
            // treats null and an empty string alike.
            if(TextUtils.isEmpty(logoUrl))
            {
                if (!Devices.isTabletScreen(context))
                {
                    logoUrl = getUrl(contentImages, "phone_logo");
                }
                else
                {
                    logoUrl = getUrl(contentImages, "tablet_logo");
                }
            }
            if (!TextUtils.isEmpty(imageUrl))
            {
                Glide.with(context).load(imageUrl).apply(Application.newGlideRequestOptions()).into(image);
            }
            else
            {
                // INVISIBLE keeps the image's space, so the logo and description keep their
                // positions.
                image.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(logoUrl))
            {
                Glide.with(context).load(logoUrl).apply(Application.newGlideRequestOptions()).into(showLogoView);
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }

        final TextView description = pagerItemView.findViewById(R.id.description);
        description.setText("");

        // PagerAdapter expects instantiateItem to add the page to the container itself; the same
        // view is then returned as the page key.
        parent.addView(pagerItemView);

        return pagerItemView;
    }

    private String getUrl(List<ImageModel> images, String usage)
    {
        ImageModel image = ImageModel.Companion.getElement(images, usage);
        if(image != null)
        {
            return image.getUrl();
        }
        else
        {
            return null;
        }
    }

    /**
     * Calendar numbers days from 1 for Sunday to 7 for Saturday, using the default time zone. Each
     * number maps to the three-letter name searched for in the constructor, so 6 gives "Fri".
     */
    public  String getWeekDay()
    {
        Calendar calendar = Calendar.getInstance();
        int currentDay= calendar.get(Calendar.DAY_OF_WEEK);
        String day ="";
            if(2 == currentDay)
            {
                day = "Mon";
            }
            else if(3 == currentDay)
            {
                day = "Tue";
            }
            else if(4 == currentDay)
            {
                day = "Wed";
            }
            else if(5 == currentDay)
            {
                day = "Thu";
            }
            else if(6 == currentDay)
            {
                day = "Fri";
            }
            else if(7 == currentDay)
            {
                day = "Sat";
            }
            else if(1 == currentDay)
            {
                day = "Sun";
            }
        return day;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if(object != null && object instanceof View)
        {
            // Only views are removed, matching the view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount()
    {
        // At most 1, since the constructor adds no more than one spotlight.
        return spotlightjavaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

}
