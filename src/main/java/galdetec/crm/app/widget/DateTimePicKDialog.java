/*
 * Shows an AlertDialog holding a date picker and a 24-hour time picker, both preset from the Date
 * given to the constructor. On the positive button it writes the chosen minute into the given
 * EditText. The stored date is never changed, so each time the dialog opens it starts from that
 * same moment, not from the last choice.
 */
package galdetec.crm.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import galdetec.crm.wetobao.R;

/**
 * 日期时间选择对话框：每次打开都从构造时给的时间开始，选好后以 "yyyy-MM-dd HH:mm"(TimeUtil.parseTimeSimple2 读的格式)写入输入框
 */
public class DateTimePicKDialog {

	private Activity activity;
	private Date initDateTime;

	public DateTimePicKDialog(Activity activity, Date initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出对话框
	 * @param inputDate 写入选中时间的输入框
	 * @param theme 对话框主题，0 为默认主题
	 */
	public void dateTimePicKDialog(final EditText inputDate, int theme) {
		View view = activity.getLayoutInflater().inflate(R.layout.datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(initDateTime);
		// Calendar months count from 0 and DatePicker.init takes the same 0-based month, so the
		// value passes through unchanged. The null means no date-change listener is attached.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(activity, theme).setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The fresh Calendar keeps the current seconds and milliseconds, but the
						// pattern below prints nothing finer than minutes, so they never show in
						// the text.
						Calendar c = Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute());
						inputDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()));
					}
				})
				.setNegativeButton("取消", null).show();
	}
}
