/*
 * Shows one game item as a single diamond image chosen from the item's color. For orange and blue
 * the item's type also counts: Single items get the plain colored diamond and other types get a
 * bonus variant. The drawable becomes the background of an ImageView sized to the drawable's
 * minimum width and height, and that height is kept for callers. setItem replaces the stored item
 * without choosing a new image.
 */
package com.alsator.p628.view.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerGame;
import com.alsator.p628.valueObjects.GameItem;

public class GameItemView extends RelativeLayout
{
	private GameItem _item;
	private ImageView _imageViewDiamond;
	private int _diamondHeight;
	
	public GameItemView(GameItem item, Context context)
	{
		super(context);
		
		_item = item;
		
		// load view
		loadView();
	}
	
	private void loadView()
	{
		Drawable imageDiamond = null;
		
		switch (_item.getColor())
		{
			case Green:
			{
				imageDiamond = getResources().getDrawable(R.drawable.diamond_green);
				break;
			}
			case Orange:
			{
				if (_item.getType() == ContainerGame.ContainerGameItemTypes.Single)
					imageDiamond = getResources().getDrawable(R.drawable.diamond_yellow);
				else
					imageDiamond = getResources().getDrawable(R.drawable.diamond_bonus_points);
				break;
			}
			case Gray:
			{
				imageDiamond = getResources().getDrawable(R.drawable.diamond_grey);
				break;
			}
			case Blue:
			{
				if (_item.getType() == ContainerGame.ContainerGameItemTypes.Single)
					imageDiamond =  getResources().getDrawable(R.drawable.diamond_blue);
				else
					imageDiamond =  getResources().getDrawable(R.drawable.diamond_bonus_time);
				break;
			}
		}
		
		// If the color matches none of the four cases, imageDiamond is still null here and this
		// call throws.
		_diamondHeight = imageDiamond.getMinimumHeight();
		RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(imageDiamond.getMinimumWidth(), _diamondHeight);
		
		_imageViewDiamond = new ImageView(getContext());
		_imageViewDiamond.setBackgroundDrawable(imageDiamond);
		
		addView(_imageViewDiamond, layoutparam);
	}
	
	public ImageView getImageViewDiamond()
	{
		return _imageViewDiamond;
	}
	
	public GameItem getItem()
	{
		return _item;
	}
	
	public void setItem(GameItem item)
	{
		_item = item;
	}

	public int getDiamondHeight()
	{
		return _diamondHeight;
	}

}
