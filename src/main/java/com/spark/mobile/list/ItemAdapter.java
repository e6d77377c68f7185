/*
 * Adapts a list of ExitDialogItem entries into rows for a list dialog, copying the list reference,
 * inflater, style, theme, label color and typeface from a CustomDialogBuilder once at
 * construction. getView reuses recycled rows through a holder kept in the view tag. The holder's
 * bind then applies background, colors, typeface, icon and texts in turn, so each row is reset for
 * its new position. The adapter keeps the builder's list object itself, so later changes to that
 * list show up in getCount and in the rows.
 */
package com.spark.mobile.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.spark.mobile.list.dialog.CustomDialogBuilder;
import com.spark.mobile.list.dialog.ExitDialogItem;
import com.spark.mobile.res.ResourceIds;
import com.spark.mobile.setup.Base64Coder;

public class ItemAdapter extends BaseAdapter
{

    private List<ExitDialogItem> items;
    private LayoutInflater inflater;
    private int style;
    private int theme;
    /**
     * A value of -1 means there is no adapter-wide text color override; applyColors then falls
     * back to the theme color.
     */
    private int labelColor = -1;
    private Typeface typeface;

    public ItemAdapter(CustomDialogBuilder builder)
    {
        inflater = LayoutInflater.from(builder.context);
        items = builder.items;
        style = builder.style;
        theme = builder.theme;
        labelColor = builder.labelColor;
        typeface = builder.typeface;
    }

    public List<ExitDialogItem> getItems()
    {
        return items;
    }

    public int getCount()
    {
        return items.size();
    }

    /**
     * A position outside the list yields null instead of an exception; for example, position 3 in
     * a three-item list returns null.
     */
    public ExitDialogItem itemAt(int position)
    {
        ExitDialogItem item = null;
        try
        {
            item = items.get(position);
        } catch (IndexOutOfBoundsException e)
        {
            // return null on exception
        }
        return item;
    }

    public Object getItem(int position)
    {
        return itemAt(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * The first call for a row builds a new holder, which inflates the layout and looks up its
     * children, and stores it as the tag. Later calls with a recycled view take the holder back
     * from the tag, so the child lookups run only once per inflated row.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemHolder holder;
        if (convertView == null)
        {
            holder = new ItemHolder();
            convertView = holder.getView();
            convertView.setTag(holder);
        } else
        {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.bind(itemAt(position));
        return convertView;
    }

    /**
     * Keeps the child views of one inflated row so that bind can update them without new lookups.
     * As an inner class it reads the adapter's style, theme, labelColor and typeface directly.
     */
    private class ItemHolder
    {

        private View itemView;
        private ImageView icon;
        private TextView label;
        private TextView sublabel;
        private ImageView rightArrow;
        private LinearLayout labelParent;

        public ItemHolder()
        {
            initHolder();
        }

        private void initHolder()
        {
            // Inflates with no parent and attachToRoot false, because the list attaches the
            // returned row itself.
            itemView = inflater.inflate(ResourceIds.LayoutIds.dialog_list_item, null, false);
            icon = (ImageView) itemView.findViewById(ResourceIds.ViewIds.icon);
            label = (TextView) itemView.findViewById(ResourceIds.ViewIds.label);
            sublabel = (TextView) itemView.findViewById(ResourceIds.ViewIds.sublabel);
            rightArrow = (ImageView) itemView.findViewById(ResourceIds.ViewIds.right_arrow);
            labelParent = (LinearLayout) itemView.findViewById(ResourceIds.ViewIds.label_parent);
        }

        public View getView()
        {
            return itemView;
        }

        private void applyBackground()
        {
            // Only style 2 gets a bordered background: the light drawable for theme 1 and the
            // black one for any other theme. Every other style sets transparent, which also clears
            // a border left on a recycled row.
            if (style == 2)
            {
                if (theme == 1)
                {
                    itemView.setBackgroundResource(ResourceIds.DrawableIds.gv_border_light);
                } else
                {
                    itemView.setBackgroundResource(ResourceIds.DrawableIds.gv_border_black);
                }
            } else
            {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * The right arrow always follows the icon's visibility, so it shows only when the row has
         * an icon.
         */
        private void setIconDrawable(Drawable iconDrawable)
        {
            if (iconDrawable != null)
            {
                icon.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                icon.setImageDrawable(iconDrawable);
            } else
            {
                icon.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }
        }

        /**
         * Decodes the Base64 text to bytes and then to a bitmap. BitmapFactory returns null for
         * bytes that are not an image, and that leaves the icon visible but empty.
         */
        private void setIconBase64(String iconBase64)
        {
            if (iconBase64 != null)
            {
                icon.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                byte[] iconBytes = Base64Coder.decode(iconBase64, 0);
                Bitmap bitmap = BitmapFactory
                        .decodeByteArray(iconBytes, 0, iconBytes.length);
                icon.setImageBitmap(bitmap);
            } else
            {
                icon.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }
        }

        private void setLabel(String value, int labelGravity)
        {
            if (value != null)
            {
                label.setVisibility(View.VISIBLE);
                label.setText(value);
                // A gravity of -1 keeps whatever gravity labelParent already has, so a gravity set
                // for an earlier item stays on a recycled row.
                if (labelGravity != -1)
                {
                    labelParent.setGravity(labelGravity);
                }
            } else
            {
                label.setVisibility(View.GONE);
            }
        }

        private void setSublabel(String value)
        {
            if (value != null)
            {
                sublabel.setVisibility(View.VISIBLE);
                sublabel.setText(value);
            } else
            {
                sublabel.setVisibility(View.GONE);
            }
        }

        /**
         * A null typeface leaves the views with the typeface they already have.
         */
        private void applyTypeface()
        {
            if (typeface != null)
            {
                label.setTypeface(typeface);
                sublabel.setTypeface(typeface);
            }
        }

        /**
         * Text color precedence, from weakest to strongest: white; the fixed color 0xff040404 for
         * theme 1; the adapter's labelColor when not -1; the item's own color when not -1. For
         * example, theme 1 with adapter color -1 and item.labelColor red gives a red label and a
         * 0xff040404 sublabel.
         */
        private void applyColors(ExitDialogItem item)
        {
            //text color
            int textColor = Color.WHITE;
            if (theme == 1)
            {
                textColor = 0xff040404;
            }

            if (labelColor != -1)
            {
                textColor = labelColor;
            }

            if (item.labelColor == -1)
            {
                label.setTextColor(textColor);
            } else
            {
                label.setTextColor(item.labelColor);
            }

            if (item.sublabelColor == -1)
            {
                sublabel.setTextColor(textColor);
            } else
            {
                sublabel.setTextColor(item.sublabelColor);
            }

        }

        public void bind(ExitDialogItem item)
        {
            applyBackground();
            applyColors(item);
            applyTypeface();
            // A non-empty Base64 icon wins over the drawable; a null or empty string falls through
            // to iconDrawable.
            if (!TextUtils.isEmpty(item.iconBase64))
            {
                setIconBase64(item.iconBase64);
            } else
            {
                setIconDrawable(item.iconDrawable);
            }
            setLabel(item.label, item.labelGravity);
            setSublabel(item.sublabel);
        }
    }
}
