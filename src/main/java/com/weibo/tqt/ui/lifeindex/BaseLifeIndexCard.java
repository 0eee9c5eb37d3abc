/*
 * Abstract life-index card whose subclass supplies a style code through getCardStyle; only the low
 * four bits of that code decide how the card is filled. bindData looks up child views by id and
 * fills them from a LifeIndexCard, loading images through ImageLoader tied to the hosting
 * Activity, and clearIcons empties and unbinds the same image views. The views for the chosen
 * style must already exist in the card. The Context passed to the constructors must be an
 * Activity, because every image call casts it. HomepageLifeIndexViewVersion2 binds these cards and
 * hands them back to CardPool.
 */
package com.weibo.tqt.ui.lifeindex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.image.source.ImageLoader;
import com.weibo.tqt.ui.lifeindex.model.LifeIndexCard;

import sina.mobile.tianqitongtv.R;

abstract class BaseLifeIndexCard extends RelativeLayout implements StyledCard {

    public BaseLifeIndexCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public BaseLifeIndexCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BaseLifeIndexCard(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Empties and unbinds the image views of styles 1, 2 and 4, the styles into which bindData
     * loads images; style 3 shows text only, and any other low-nibble value touches nothing.
     * Unbinding passes the host Activity's simple class name together with the view.
     */
    public void clearIcons() {
        // Masking with 0x0F keeps only the low nibble: for example 0x24 (36) gives 4, the
        // sunrise/sunset layout.
        int cardStyle = (getCardStyle() & 0x0F);
        switch (cardStyle) {
            case 1: {
                // 图标 + 文字
                ImageView icon = (ImageView)findViewById(R.id.icon);
                icon.setImageDrawable(null);
                ImageLoader.unbind(((Activity)context).getClass().getSimpleName(), icon);
                break;
            }
            case 2: {
                // 两个图标 + 文字
                ImageView firstNumber = (ImageView)findViewById(R.id.first_number);
                firstNumber.setImageDrawable(null);
                ImageLoader.unbind(((Activity)context).getClass().getSimpleName(), firstNumber);
                ImageView secondNumber = (ImageView)findViewById(R.id.second_number);
                secondNumber.setImageDrawable(null);
                ImageLoader.unbind(((Activity)context).getClass().getSimpleName(), secondNumber);
                break;
            }
            case 4: {
                // 日出日落
                ImageView icon = (ImageView)findViewById(R.id.icon);
                icon.setImageDrawable(null);
                ImageLoader.unbind(((Activity)context).getClass().getSimpleName(), icon);
                break;
            }
            default:{
                // do nothing
            }
        }

    }

    /**
     * data must not be null, because getUrl is read after the switch for every style; almanac is
     * only used by style 4.
     */
    public void bindData(String city, LifeIndexCard data, DayAlmanac almanac) {
        int cardStyle = (getCardStyle() & 0x0F);
        switch (cardStyle) {
            case 1: {
                // 图标 + 文字
                ImageView icon = (ImageView)findViewById(R.id.icon);
                ImageLoader.with((Activity)context).setUrl(data.getIconUrl())
                        .setPlaceholder(Integer.valueOf(R.drawable.forecast_life_icon_nodata)).into(icon);
                TextView text = (TextView)findViewById(R.id.text);
                text.setText(data.getText());
                break;
            }
            case 2: {
                // 两个图标 + 文字
                ImageView firstNumber = (ImageView)findViewById(R.id.first_number);
                ImageView secondNumber = (ImageView)findViewById(R.id.second_number);
                TextView text = (TextView)findViewById(R.id.text);

                String url1 = data.getIconUrl();
                boolean url1IsValid = !TextUtils.isEmpty(url1) && url1.startsWith("http://");
                if (url1IsValid) {
                    firstNumber.setVisibility(View.VISIBLE);

                    ImageLoader.with((Activity)context).setUrl(url1)
                            .setPlaceholder(Integer.valueOf(R.drawable.forecast_life_icon_nodata)).into(firstNumber);
                } else {
                    firstNumber.setVisibility(View.GONE);
                }

                String url2 = data.getSecondIconUrl();
                boolean url2IsValid = !TextUtils.isEmpty(url2) && url2.startsWith("http://");
                if (url2IsValid) {
                    secondNumber.setVisibility(View.VISIBLE);

                    ImageLoader.with((Activity)context).setUrl(data.getSecondIconUrl())
                            .setPlaceholder(Integer.valueOf(R.drawable.forecast_life_icon_nodata)).into(secondNumber);
                } else {
                    secondNumber.setVisibility(View.GONE);
                }

                text.setText(data.getText());
                break;
            }
            case 3: {
                // 纯文字
                TextView text1 = (TextView)findViewById(R.id.text1);
                text1.setText(data.getText());
                break;
            }
            case 4: {
                // 日出日落
                ImageView icon = (ImageView)findViewById(R.id.icon);
                TextView text = (TextView)findViewById(R.id.text);

                // With no almanac the method returns here, before the click listener below is set.
                // Otherwise daytime shows the second icon and text, and night shows the first.
                if (almanac != null) {
                    if (almanac.isDaytimeNow()) {
                        ImageLoader.with((Activity)context).setPlaceholder(Integer.valueOf(R.drawable.forecast_life_icon_nodata)).setUrl(data.getSecondIconUrl()).into(icon);
                        text.setText(data.getSecondText());
                    } else {
                        ImageLoader.with((Activity)context).setPlaceholder(Integer.valueOf(R.drawable.forecast_life_icon_nodata)).setUrl(data.getIconUrl()).into(icon);
                        text.setText(data.getText());
                    }
                } else {
                    return;
                }
                break;
            }
            default: {
                // do nothing
                break;
            }
        }
        String url = data.getUrl();
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                return;
            }
        });
    }

    private Context context;
}
