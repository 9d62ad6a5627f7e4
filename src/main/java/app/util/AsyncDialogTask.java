/*
 * Runs a callback's work on a background thread while an optional progress dialog is shown, then
 * hands the result back through UiThreadRunner.runOnUiThread. execute builds a TaskRunner and
 * calls start, which runs onStart and sets up the dialog on the calling thread before giving
 * doInBackground to the runner's own executor. The background step checks isActive both before and
 * after the work, so a cancelled task, or one whose activity was destroyed or collected, never
 * reaches onSuccess. onResult dismisses any progress dialog and then calls onSuccess.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import resources.IdRes;

/**
 * 异步任务
 */
public class AsyncDialogTask {
	public static class TaskOptions {
		public String message;  // 提示文字
		public boolean showDialog = true;  // 显示提示框
		public boolean cancellable = false; // 支持手动退出
	}

	public abstract static class TaskCallback {

		// 开启前调用
		public void onStart(TaskRunner runner) {
		}

		// 运行后台任务
		public abstract Object doInBackground(TaskRunner runner);

		// 执行完成后调用
		public abstract void onSuccess(Object result);
	}

	public static class TaskRunner {

		/**
		 * Held weakly so a pending task does not keep the activity alive; isActive treats a
		 * cleared reference as inactive.
		 */
		private WeakReference<Activity> activityRef;  // 上下文引用
		private ExecutorService executor = Executors.newCachedThreadPool();
		/**
		 * Written by the dialog's cancel listener and read on the executor thread, hence volatile.
		 */
		private volatile boolean cancelled = false;  // 是否取消后台任务
		private TaskOptions options; // 任务选项
		private TaskCallback callback; // 任务回调
		private Dialog progressDialog;
		private TextView progressText;

		/**
		 * 执行异步任务
		 */
		public TaskRunner(Activity activity, TaskOptions options, TaskCallback callback) {
			this.activityRef = new WeakReference<>(activity);
			this.options = options;
			this.callback = callback;
		}

		// 是否有效
		private boolean isActive() {
			if (cancelled) {
				return false;
			}
			Activity activity = this.activityRef.get();
			if (activity == null || activity.isDestroyed()) {
				return false;
			}
			return true;
		}

		// 显示进度
		private void start() {
			if (!isActive()) {
				return;
			}
			callback.onStart(this);
			if (options.showDialog) {
				if (options.cancellable) {
					progressDialog = DialogHelper.createProgressDialog(activityRef.get(), options.message, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancelled = true;
							// shutdown stops new tasks but lets one that is already running
							// finish; that task's result is then dropped because isActive sees
							// cancelled.
							if(!executor.isShutdown()) {
								executor.shutdown();
								Log.d(AsyncDialogTask.class.getSimpleName(), "后台任务停止");
							}
						}
					});
				} else {
					progressDialog = DialogHelper.createProgressDialog(activityRef.get(), options.message, false, null);
				}
				progressText = (TextView) progressDialog.getWindow().getDecorView().findViewById(IdRes.progressText);
				DialogHelper.showDialog(progressDialog);
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					TaskRunner.this.doInBackground();
				}
			});
		}

		// 执行任务
		private void doInBackground() {
			if (!isActive()) {
				return;
			}
			Object result = callback.doInBackground(this);
			// Checked again because the user may cancel, or the activity may be destroyed, while
			// the work is running.
			if (!isActive()) {
				return;
			}
			final Activity activity = activityRef.get();
			UiThreadRunner.runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					TaskRunner.this.onResult(result);
				}
			});
		}

		// 执行完成的回调
		private void onResult(Object result) {
			if (options.showDialog) {
				if (progressDialog != null) {
					DialogHelper.dismissSafely(progressDialog);
				}
			}
			callback.onSuccess(result);
		}


	}

	// 执行异步任务
	public static void execute(Activity activity, TaskOptions options, TaskCallback callback) {
		TaskRunner runner = new TaskRunner(activity, options, callback);
		runner.start();
	}


}
