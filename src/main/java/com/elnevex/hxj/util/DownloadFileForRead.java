/*
 * Downloads a file from an HTTP URL to a local path on a background thread, shows its progress in
 * a custom dialog and then opens the finished file with a viewer chosen by its extension. downFile
 * stores url and filePath, may ask the user whether to download again or open an existing copy,
 * and then starts downThread. The worker records its progress in shared fields (fileSize,
 * downLoadFileSize) and reads stopDownload, posting bare status codes through sendMsg. handler
 * reads those fields on its own thread to update the dialog and notify the optional
 * AppUpgradesListener. The constructor builds the dialog views first, so they exist before any
 * message arrives.
 */
package com.elnevex.hxj.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.hxj.R;
import com.elnevex.hxj.view.custom.CustomDialog;
import com.elnevex.hxj.view.impl.AppUpgradesListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @ClassName: DownloadFileForRead
 * @Description:下载更新文件并打开
 */
public class DownloadFileForRead {
	private AppUpgradesListener appUpgradesListener; // app升级监听对象
	private String url; // 下载路径
	private String filePath; // 文件保存路径
	/**
	 * Set from the response's Content-Length; it is the progress bar maximum and picks the unit
	 * for both size labels.
	 */
	private long fileSize; // 文件大小
	/**
	 * Reset to 0 at the start of each transfer and raised by each chunk's byte count; the bar's
	 * progress value.
	 */
	private int downLoadFileSize; //已经下载的文件长度
	/**
	 * Status codes carried in Message.what from the worker thread to handler; each matches one
	 * case in handleMessage.
	 */
	private static final int DOWNLOAD_START = 0; //下载状态 ：开始下载
	private static final int DOWNLOAD_STEP = 1; //下载状态 ：下载进行中
	private static final int DOWNLOAD_CANCEL = 2; //下载状态 ：下载取消
	private static final int DOWNLOAD_ERROR = 3; //下载状态 ：下载出错
	private static final int DOWNLOAD_SUCCESS = 4; //下载状态 ：下载成功
	/**
	 * Sent when the length is negative and also when createDir returns false.
	 */
	private static final int DOWNLOAD_FILESIZE_ERROR=5; //下载文件大小错误
	private static final int DOWNLOAD_GETFILE_ERROR=6; //获取文件错误
	private ProgressBar downloadDialogProgress; //下载对话框的下载进度条
	private View progressView;
	private TextView fileSizeText; //文件大小显示
	private TextView downloadSizeText; //下载大小显示
	private TextView progressText; //文件下载进度显示
	private Button progressDialogCancleButton; //取消按钮
	private Context context = null;
	private ProgressDialog pBar = null;
	private CustomDialog dialog;
	/**
	 * Set by the cancel button and cleared at the start of each run; the worker checks it before
	 * writing each chunk, so a cancel takes effect at the next read.
	 */
	private boolean stopDownload=false; //停止下载
	/**
	 * 构造方法
	 * @param context
	 */
	public DownloadFileForRead(Context context) {
		this.context=context;
		// Builds the dialog and looks up its views once; handler uses them without null checks.
		progressDialog();
	}
	
	/**
	 * 文件下载
	 * @param url 下载路径
	 * @param filePath 文件保存路径
	 * @param isNotice 是否询问下载
	 */
	public void downFile(String url, String filePath, boolean isNotice) {
		// filePath is stored before the empty check, so an empty url still replaces it, but
		// nothing else happens.
		this.filePath = filePath;
		if(TextUtils.isEmpty(url)|| TextUtils.isEmpty(filePath)){
			return;
		}
		this.url = url;
		// With isNotice the user chooses in operateDialog, whose buttons depend on whether the
		// file exists; otherwise the download starts at once and overwrites any existing file.
		if (isNotice) {
			boolean isExistFile = FileUtil.isExistFile(filePath);
			operateDialog(isExistFile);
		} else {
			new Thread(downThread).start();
		}
	}
	
	/**
	 * 文件下载
	 * @param url 下载路径
	 * @param filePath 文件保存路径
	 */
	public void downFile(String url, String filePath) {
		this.filePath = filePath;
		if(TextUtils.isEmpty(url)|| TextUtils.isEmpty(filePath)){
			return;
		}
		this.url = url;
		// Unlike the three-argument form, this asks only when the target exists: one button
		// downloads again, the other opens the existing copy with no network request.
		boolean isExistFile = FileUtil.isExistFile(filePath);
		if (isExistFile) {
			OpenDialog.getInstance().showTwoBtnListenerDialog(context,
					context.getResources().getString(R.string.new_same_files),context.getResources()
							.getString(R.string.new_download),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									new Thread(downThread).start();
								}
							},
					context.getResources().getString(R.string.new_open), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											openFile(filePath);
						}
					});
		} else {
			new Thread(downThread).start();
		}

	}

	/**
	 * 文件下载详情提示
	 * @param isOpen
	 */
	private void operateDialog(boolean isOpen) {
		// Shows Open only when isOpen is true; Download and Share are always present.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getResources().getString(R.string.prompt));
		if (isOpen) {
			dialog.setNegativeButton(context.getResources().getString(R.string.new_open),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openFile(filePath);
				}
			});
			dialog.setMessage(context.getResources().getString(R.string.new_same_files));
		} else {
			dialog.setMessage(context.getResources().getString(R.string.new_operate_choose));
		}
		dialog.setPositiveButton(context.getResources().getString(R.string.new_download),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(downThread).start();
			}
		});
		dialog.setNeutralButton(context.getResources().getString(R.string.new_share),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//share
			}
		});
		dialog.create();
		dialog.show();
	}

	/**
	 * filePath:文件路径及文件名
	 * 
	 * @param filePath
	 */
	private void openFile(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Needed for startActivity to work when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(filePath));
		// The type is the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
		// path is compared. Example: report.docx gives docx and application/msword.
		String type = filePath.substring(filePath.lastIndexOf(".") + 1);
		// Matching is case-sensitive per listed spelling: pdf and PDF match, but DOC or Docx fall
		// to the unsupported branch.
		if (type.equals("doc") || type.equals("docx")) {
			intent.setDataAndType(uri, "application/msword");
		} else if (type.equals("xls") || type.equals("xlsx")) {
			intent.setDataAndType(uri, "application/vnd.ms-excel");
		} else if (type.equals("ppt") || type.equals("pptx")) {
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		} else if (type.equals("TXT") || type.equals("txt")) {
			intent.setDataAndType(uri, "text/plain");
		} else if (type.equals("APK") || type.equals("apk")) {
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		} else if (type.equals("pdf") || type.equals("PDF")) {
			intent.setDataAndType(uri, "application/pdf");
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.new_no_open)+type+context.getResources().getString(R.string.new_file_procedure), 
					Toast.LENGTH_LONG).show();
			return;
		}
		// If no installed app handles the MIME type, startActivity throws and the catch shows a
		// one-button dialog instead of the success toast.
		try {
			context.startActivity(intent);
			Toast.makeText(context, context.getResources().getString(R.string.open_file), 
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			OpenDialog.getInstance().showOneBtnListenerDialog(
					context,
					context.getResources().getString(R.string.new_no_open)
					+ type
					+ context.getResources().getString(
							R.string.new_file_procedure)
					+ context.getResources().getString(R.string.download),
					context.getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			e.printStackTrace();
			MyLog.e("file:", "" + e);
		}
	}

	/**
	 * 下载线程（每次下载在新的线程中运行）
	 */
	private Runnable downThread = new Runnable() {
		@Override
		public void run() {
			// Reset so a cancel left over from an earlier download does not stop this one.
			stopDownload=false;
			HttpClient hc = new DefaultHttpClient();
			HttpGet hg = new HttpGet(url);
			HttpResponse hr;
			FileOutputStream fos = null;
			try {
				hr = hc.execute(hg);
				// Any status other than 200 ends the run before a file is created.
				if(hr.getStatusLine().getStatusCode()!=200){
					sendMsg(DOWNLOAD_GETFILE_ERROR);
					return;
				}
				HttpEntity he = hr.getEntity();
				InputStream is = he.getContent();
				fileSize = he.getContentLength();
				// getContentLength is negative when the length is unknown, such as chunked
				// responses; the bar needs a maximum, so those downloads are refused.
				if(fileSize < 0){
					sendMsg(DOWNLOAD_FILESIZE_ERROR);
					return; 
				}
				if (is != null) {
					boolean createDir = FileUtil.createDir(filePath);
					if(!createDir){
						sendMsg(DOWNLOAD_FILESIZE_ERROR);
					}
					File file = new File(filePath);
					fos = new FileOutputStream(file);
					byte[] temp = new byte[1024];
					int i = 0;
					downLoadFileSize = 0;
					sendMsg(DOWNLOAD_START);
					// Reads in 1 KB chunks and posts one DOWNLOAD_STEP per chunk, so a 10 MB file
					// posts about 10,240 messages; handler reads the current counters, not a value
					// in the message.
					while ((i = is.read(temp)) != -1) {
						if(!stopDownload){
							fos.write(temp, 0, i);//背下数据
							downLoadFileSize += i;
							sendMsg(DOWNLOAD_STEP);
						}else{
							// The partial file is deleted while fos is still open; finally closes
							// the stream afterwards.
							file.delete();
							sendMsg(DOWNLOAD_CANCEL);
							return;
						}
					}
				}
				fos.flush();
				sendMsg(DOWNLOAD_SUCCESS);
			} catch (ClientProtocolException e) {
				sendMsg(DOWNLOAD_ERROR);
				return;
			} catch (IOException e) {
				// fos is non-null only once the output file was opened, so a partial file is
				// removed only if one was created.
				if(fos!=null){
					new File(filePath).delete();
				}
				sendMsg(DOWNLOAD_ERROR);
				return;
			}finally{
				// Runs after every return above as well, releasing the connection and closing the
				// stream.
				hc.getConnectionManager().shutdown();
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * The message carries only the code, so handler must read fileSize and downLoadFileSize
	 * directly.
	 */
	private void sendMsg(int fileFlag) {
		Message message = new Message();
		message.what = fileFlag;
		handler.sendMessage(message);
	}

	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this object; dialog updates run there, not on the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case DOWNLOAD_START:
					dialog.show();
					// The bar works in int, so fileSize is cast; downLoadFileSize is already an
					// int.
					downloadDialogProgress.setMax((int) fileSize);
					fileSizeText.setText(context.getResources().getString(R.string.sprit)+getFileSize(fileSize));
					downloadSizeText.setText(downloadSize(fileSize,downLoadFileSize));
					// 空文件时进度最大值为0，避免除零
					int startMax = downloadDialogProgress.getMax();
					progressText.setText(""+(startMax > 0 ? downloadDialogProgress.getProgress()* 100/ startMax : 0));
					dialog.setContentView(progressView);
					break;
				case DOWNLOAD_STEP:
					downloadDialogProgress.setProgress(downLoadFileSize);
					downloadSizeText.setText(downloadSize(fileSize,downLoadFileSize));
					int stepMax = downloadDialogProgress.getMax();
					// Integer percent; example: max 2048 and progress 1024 give 1024*100/2048 =
					// 50.
					progressText.setText(""+(stepMax > 0 ? downloadDialogProgress.getProgress()* 100/ stepMax : 0));
					break;
				case DOWNLOAD_CANCEL:
					// Cancel, error and success each close the dialog only if it is showing, since
					// an error can arrive before DOWNLOAD_START shows it.
					if(dialog!=null && dialog.isShowing()){
						dialog.cancel();
					}
					if(appUpgradesListener!=null){
						appUpgradesListener.upgradeFail();
					}
					break;
				case DOWNLOAD_ERROR:
					if(dialog!=null && dialog.isShowing()){
						dialog.cancel();
					}
					if(appUpgradesListener!=null){
						appUpgradesListener.upgradeFail();
					}
					break;
				case DOWNLOAD_SUCCESS:
					if(dialog!=null && dialog.isShowing()){
						dialog.cancel();
					}
					if(appUpgradesListener!=null){
						appUpgradesListener.upgradeSuccess();
					}
					// Opens the new file at once, using the same extension rules as a manual open.
					openFile(filePath);
					break;
				// These two codes arrive before DOWNLOAD_START, so there is no dialog to close and
				// only the listener is told.
				case DOWNLOAD_FILESIZE_ERROR:
					if(appUpgradesListener!=null){
						appUpgradesListener.upgradeFail();
					}
					break;
				case DOWNLOAD_GETFILE_ERROR:
					if(appUpgradesListener!=null){
						appUpgradesListener.upgradeFail();
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			stopDownload=true;
		}
	};
	
	
	/**
	 * Optional; every notification in handler checks it for null first.
	 */
	public void setAppUpgradesListener(AppUpgradesListener appUpgradesListener) {
		this.appUpgradesListener = appUpgradesListener;
	}

	/*
	 * 进度条对话框
	 */
	private void progressDialog(){
		dialog = new CustomDialog(context, R.style.Dialog);
		LayoutInflater inflater = LayoutInflater.from(context); 
		// Inflated with a null parent, so the wrap-content layout params are supplied when the
		// view is added below.
		progressView = inflater.inflate(R.layout.progress_dialog, null);
		dialog.addContentView(progressView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		downloadDialogProgress=(ProgressBar )progressView.findViewById(R.id.downloadDialogProgress);
		progressDialogCancleButton=(Button)progressView.findViewById(R.id.progressDialogCancleButton);
		progressText=(TextView)progressView.findViewById(R.id.progressText);
		downloadSizeText=(TextView)progressView.findViewById(R.id.downLoadSizeText);
		fileSizeText=(TextView)progressView.findViewById(R.id.fileSizeText);
		// The button only raises the flag; the worker then deletes the partial file and posts
		// DOWNLOAD_CANCEL, which closes the dialog.
		progressDialogCancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopDownload=true;
			}
		});
	}

	/**
	 * 文件大小
	 * @param fileSize
	 * @return
	 */
	public static String getFileSize(long fileSize) {
		// Picks the largest unit the size reaches in steps of 1024 and prints two decimals: 1536
		// gives 1.50KB, 0 gives 0B.
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "0B";
		if (fileSize != 0) {
			if (fileSize < 1024) {
				fileSizeString = df.format((double) fileSize) + "B";
			} else if (fileSize < 1048576) {
				fileSizeString = df.format((double) fileSize / 1024) + "KB";
			} else if (fileSize < 1073741824) {
				fileSizeString = df.format((double) fileSize / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileSize / 1073741824)+ "GB";
			}
		}
		return fileSizeString;
	}
	
	/**
	 * The unit comes from the total size, not the downloaded count, so both labels share it: total
	 * 2,097,152 and downloaded 524,288 give 0.50MB. Unlike getFileSize, a zero total yields 0.00B.
	 */
	public static String downloadSize(long fileSize, int downLoadFileSize) {
		DecimalFormat df = new DecimalFormat("0.00");
		String downloadSize;
		if (fileSize < 1024) {
			downloadSize = df.format((double) downLoadFileSize) + "B";
		} else if (fileSize < 1048576) {
			downloadSize = df.format((double) downLoadFileSize / 1024) + "KB";
		} else if (fileSize < 1073741824) {
			downloadSize = df.format((double) downLoadFileSize / 1048576) + "MB";
		} else {
			downloadSize = df.format((double) downLoadFileSize / 1073741824)+ "GB";
		}
		return downloadSize;
	}
}
