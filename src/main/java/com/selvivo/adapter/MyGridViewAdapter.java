/*
 * Builds the top category tabs of the main page from three parallel arrays: titles, tags and
 * images. It drops the evaluation and concert tabs when the Category reports "0" for them. Each
 * tab's underline shows whether it is selected. A tap grows the new line, shrinks the old one,
 * resets MainFragment's paging and data, and starts either the default load or a category load.
 * isAnimationAnd blocks taps while a shrink runs, and GlobalVar.selectItem keeps the selected
 * position.
 */
package com.selvivo.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivo.activity.R;
import com.selvivo.fragment.MainFragment;
import com.selvivo.models.Category;
import com.selvivo.util.GlobalVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyGridViewAdapter extends BaseAdapter {
	private Context context;
	private MainFragment mainFragment;
	private GridView gridView;
	private Category category;
	/**
	 * Index x of titles, categoryTags and images describes the same tab; the first tag is empty
	 * because position 0 uses the default load.
	 */
	String[] titles = {"首页精选", "编辑推荐","独家访谈","产品测评","抢先购票","早晚安曲"};
	String[] categoryTags = {"","main","interview","evaluation","concert","morningSong"};
	int[] images = {
			R.drawable.main_top_pic0,
			R.drawable.main_top_pic1,
			R.drawable.main_top_pic2,
			R.drawable.main_top_pic3,
			R.drawable.main_top_pic4,
			R.drawable.main_top_pic5,
			};
	
	ArrayList<String> titleList = new ArrayList<>();
	ArrayList<String> categoryTagList = new ArrayList<>();
	ArrayList<Integer> imageList = new ArrayList<>();
	/**
	 * The first view built for each position is kept here and returned from then on. A
	 * LinkedHashMap keeps the positions in insertion order.
	 */
	private HashMap<Integer, View> lineMap = new LinkedHashMap<Integer, View>();
	/**
	 * False while the old tab's line shrinks; clicks are ignored until that animation ends and sets
	 * it back.
	 */
	public boolean isAnimationAnd = true;
	
	public MyGridViewAdapter(Context context,MainFragment mainFragment,GridView gridView,Category category) {
		this.context = context;
		this.mainFragment = mainFragment;
		this.gridView = gridView;
		this.category = category;
		
		for(int x=0;x<categoryTags.length;x++){
			categoryTagList.add(categoryTags[x]);
			titleList.add(titles[x]);
			imageList.add(images[x]);
		}
		
		// Removing shifts later tabs down. With evaluation removed, for example, concert moves
		// from index 4 to 3.
		if("0".equals(category.getEvaluation())){
			for(int x=0;x<categoryTagList.size();x++){
				if(categoryTagList.get(x).equals("evaluation")){
					categoryTagList.remove(x);
					titleList.remove(x);
					imageList.remove(x);
				}
			}
		}
		
		if("0".equals(category.getConcert())){
			for(int x=0;x<categoryTagList.size();x++){
				if(categoryTagList.get(x).equals("concert")){
					categoryTagList.remove(x);
					titleList.remove(x);
					imageList.remove(x);
				}
			}
		}
	}
	@Override
	public int getCount() {
		return categoryTagList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, but after the first call for a position only its
		// click listener is kept; the stored view is what gets returned.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_mainfragment_top_item, null,false);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		TextView line = (TextView) view.findViewById(R.id.indicate_line);
		TextView textView = (TextView) view.findViewById(R.id.textView);
		imageView.setImageResource(imageList.get(position));
		textView.setText(titleList.get(position));
		// The tag carries the position and the line, which singleSelection and loadDataTask read
		// back.
		view.setTag(new Object[]{position,line});
		if(lineMap.get(position) == null){
			lineMap.put(position, view);
			// The initially selected tab shows its line at once, without animation.
			if(position == GlobalVar.selectItem){
				line.setVisibility(View.VISIBLE);
			}
		}
		// The listener is set on this newly inflated view, not on the stored one that is returned.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAnimationAnd){
					singleSelection(v);
				}
			}
		});
		return lineMap.get(position);
	}
	
	/**
	 * 单选
	 */
	private void singleSelection(View v){
		Object[] tags = (Object[])v.getTag();
		int position = (Integer) tags[0];
		final TextView line = (TextView) tags[1];
		//判断条目是否被选中
		if(line.getVisibility() == View.GONE){
			// Looks up keys 0 to size-1 in lineMap, so every lower position must already have been
			// built.
			for(int i=0;i<lineMap.size();i++){
				if(i == position){
					startAnimToLong(line); //短到长动画
				}else{
					View otherView = lineMap.get(i);
					Object[] otherTags = (Object[])otherView.getTag();
					final TextView otherLine = (TextView) otherTags[1];
					if(otherLine.getVisibility() == View.VISIBLE){
						startAnimToShort(otherLine); 	//长到短动画
					}
				}
			}
			//加载数据
			loadDataTask(v);
			GlobalVar.selectItem = position;
		}
	}
	
	/**
	 * 根据点击的item显示对应的数据；
	 * @param v
	 */
	private void loadDataTask(View v) {
		Object[] tag = (Object[])v.getTag();
		String categoryTag = categoryTagList.get((Integer)tag[0]); //得到tag
		// Paging restarts from offset 0 and the old items are cleared before the new load fills
		// the list.
		mainFragment.mOffset = 0;
		mainFragment.mDataList.clear();
		//设置标志位，展示数据。
		if(v == lineMap.get(0)){        //点击首页精选显示轮播图。
			mainFragment.isDefultType = true;
			mainFragment.startLoadDataTask(true);
		}else{
			mainFragment.isDefultType = false;
			mainFragment.startLoadCategoryDataTask(true,categoryTag);	//加载分类数据；
		}
		
	}
	
	/**
	 * 短到长动画
	 * @param line
	 */
	private void startAnimToLong(View line){
		line.setVisibility(View.VISIBLE);
		// Grows from zero to full width in 400 ms.
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(line, "scaleX", 0,1);
		animatorX.setDuration(400);
		animatorX.start();
	}
	
	/**
	 * 长到短动画
	 * @param line
	 */
	private void startAnimToShort(final View line){
		// The line stays visible while shrinking, then turns GONE at the end, which marks the tab
		// unselected. Clicks are ignored until then.
		isAnimationAnd = false;
		line.setVisibility(View.VISIBLE);
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(line, "scaleX", 1,0);
		animatorX.setDuration(400);
		animatorX.start();
		animatorX.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}		
			@Override
			public void onAnimationRepeat(Animator animation) {
			}	
			@Override
			public void onAnimationEnd(Animator animation) {
				// Turning GONE at the end is what marks the tab unselected for the next tap. The
				// fragment's own animation starts only after this.
				line.setVisibility(View.GONE);
				mainFragment.startObjectAnimator();
				isAnimationAnd = true;
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}


}
