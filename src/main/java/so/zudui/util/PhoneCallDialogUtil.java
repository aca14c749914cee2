/*
 * Shows confirmation dialogs for phone calls. getPhoneCallDialog reduces the input to digits and
 * stores them in the tel field, which its dial listener reads after the user confirms;
 * getParticipantDialog offers to call a group member or open their space page. Dialing uses
 * ACTION_CALL, which places the call without the system dialer, so these dialogs are the only
 * confirmation.
 */
package so.zudui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import so.zudui.constants.DetailConditions;
import so.zudui.space.FriendSpacePage;

public class PhoneCallDialogUtil {
	
	private Context context;
	private String tel;
	
	public PhoneCallDialogUtil(Context context) {
		this.context = context;
	}
	
	public void getPhoneCallDialog(String phoneNumInfo) {
		// Input with a colon, such as "电话: 010-1234", is parsed only after the first colon, giving
		// "0101234"; anything after a second colon is dropped.
		if(phoneNumInfo.contains(":")) {
			tel = getFormatTelWithColon(phoneNumInfo);
		} else {
			tel = getFormatTel(phoneNumInfo);
		}
		new AlertDialog.Builder(context)
		.setMessage("您确定要拨打电话 " + tel + " 吗?")
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL);//需要 permission.CALL_PHONE 权限
				intent.setData(Uri.parse("tel:" + tel));
				context.startActivity(intent);
			}
		})
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
		.create().show();
	}
	
	//群聊的电话展示
	public void getParticipantDialog(final String tel, final int position) {
		new AlertDialog.Builder(context)
		.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL);//需要 permission.CALL_PHONE 权限
				intent.setData(Uri.parse("tel:" + tel));
				context.startActivity(intent);
			}
		})
		.setNegativeButton("进入空间", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, FriendSpacePage.class);
				// NO_HISTORY keeps the space page off the back stack once the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);//position
				bundle.putInt("condition", DetailConditions.ACTIVITY_DETAILS_PAGE);
				// Both values travel inside one Bundle under the key "bundle", so the receiving
				// page must unwrap that key first.
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		})
		.create().show();
	}
	
	private String getFormatTelWithColon(String phoneNumInfo) {
    	StringBuffer telBuffer = new StringBuffer();
    	String[] parts = phoneNumInfo.split(":");
		// Only ASCII digits survive; plus signs, spaces and dashes are removed, and input without
		// digits yields an empty number.
		Pattern pattern = Pattern.compile("[0-9]");
		Matcher match = pattern.matcher(parts[1]);
		while(match.find()) {
			telBuffer.append(match.group());
		}
		return telBuffer.toString();
	}
	
	private String getFormatTel(String phoneNumInfo) {
    	StringBuffer telBuffer = new StringBuffer();
		Pattern pattern = Pattern.compile("[0-9]");
		Matcher match = pattern.matcher(phoneNumInfo);
		while(match.find()) {
			telBuffer.append(match.group());
		}
		return telBuffer.toString();
	}

}
