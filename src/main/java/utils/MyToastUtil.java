/*
 * Shows short and long toasts through one shared Toast. The first call creates it from the given
 * context, and later calls reuse it by replacing its text and duration, so successive messages
 * update one toast rather than creating a new one each time.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

public class MyToastUtil {

	/**
	 * Created lazily on the first call and then kept, still bound to whichever context was passed
	 * first.
	 */
	private static Toast toast;
	public static void showToastShort(Context context, String content){
		if(toast == null){
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		}else{
			toast.setText(content);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showToastShort(Context context, int resId) {
		if(toast == null){
			toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
		}else{
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	public static void showToastLong(Context context, String content){
		if(toast == null){
			toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		}else{
			toast.setText(content);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	public static void showToastLong(Context context, int resId) {
		if(toast == null){
			toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG);
		}else{
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}
}
