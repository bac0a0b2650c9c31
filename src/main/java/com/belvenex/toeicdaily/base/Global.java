/*
 * Builds the HTML that the app's web views show for dictionary words, side-by-side translations
 * and practice tests, and opens the app's common dialogs. Word and practice pages are produced as
 * body fragments by getWordInfoHTML, getTranslationWordInfoHTML, getPracticePartHTML and
 * getTranslationPracticePartInfoHTML, and getHTML wraps a fragment into a full page with the
 * shared stylesheet. Embedded icons are turned into Base64 image tags once and kept in static
 * fields, so every caller shares those caches and whichever builder runs first fills them.
 * Practice pages call back into a page-side object named mToeicTest with part, question and option
 * indexes. downloadPracticeData fetches the sound and image files those pages expect to find
 * locally.
 */
package com.belvenex.toeicdaily.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.ExternalStorage;
import com.melrilin.lib.applib.HttpDownloader;
import com.melrilin.lib.applib.ImageUtils;
import com.melrilin.lib.custom_webview.MyWebViewClient;
import com.melrilin.ui.custom_ui.CloseAppConfirmDialog;
import com.melrilin.ui.custom_ui.CustomConfirmDialog;
import com.melrilin.ui.custom_ui.GUIUtils;
import com.belvenex.toeicdaily.R;
import com.belvenex.toeicdaily.lib.DataManager;
import com.belvenex.toeicdaily.lib.ExampleItem;
import com.belvenex.toeicdaily.lib.PracticePartInfo;
import com.belvenex.toeicdaily.lib.QuestionItem;
import com.belvenex.toeicdaily.lib.WordInfo;
import com.belvenex.toeicdaily.lib.WordItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static members, so it keeps no per-instance state; its static image caches stay
 * filled once set, as nothing here resets them.
 */
public class Global {
	/**
	 * Exceptions go to their stack trace rather than to the log tag; any other value is logged at
	 * error level through its toString, so the argument must not be null.
	 */
	public static void logE(Object object) {
		if (object instanceof Exception) {
			((Exception)object).printStackTrace();
		} else {
			Log.e("EnglishDaily", object.toString());
		}
	}

	/**
	 * Shows every form of a word in one HTML dialog. It returns without showing anything when the
	 * word or its form list is null; an empty list still opens a dialog with an empty body.
	 */
	public static void showWordFormDialog(Context context, ConfigManager configManager,
			WordInfo wordInfo, MyWebViewClient webClient) {
		if (wordInfo == null || wordInfo.getForms() == null)
			return;
		String strFormInfo = "";
		ArrayList<WordItem> forms = wordInfo.getForms();
		for (int i=0; i<forms.size(); i++) {
			// Each form is wrapped in a new WordInfo with a null form list, so getWordInfoHTML
			// renders it without a Forms section of its own, and with both the forms and translate
			// links off; a form that is not valid adds an empty string.
			strFormInfo += getWordInfoHTML(context, configManager, new WordInfo(forms.get(i), null, wordInfo.getCategory()), false, false);
		}
		int fontsize = configManager.getAppFontSize();
		String title = context.getString(R.string.webview_forms_title);
		// Wraps the fragment with zero body padding at the configured font size; getHTML also
		// fills the image placeholders.
		String body = getHTML(strFormInfo, 0, fontsize);
		
		GUIUtils.showHTMLDialog(context, title, body, webClient);
	}
	
	/**
	 * Each button first dismisses the exit dialog. Exit then calls the caller's listener if one
	 * was given, while the other-apps and rate buttons hand off to AppUtils with the same context.
	 */
	public static void showCloseAppConfirmDialog(final Context context, final DialogInterface.OnClickListener onExitListener) {
		CloseAppConfirmDialog.Builder builder = new CloseAppConfirmDialog.Builder(context);
		builder.setButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				if (arg1==CloseAppConfirmDialog.BUTTON_EXIT) {
					if (onExitListener != null) {
						onExitListener.onClick(arg0, arg1);
					}
				} else if (arg1==CloseAppConfirmDialog.BUTTON_OTHER_APP) {
					AppUtils.viewOtherApps(context);
				} else if (arg1==CloseAppConfirmDialog.BUTTON_RATE) {
					AppUtils.rateMyApp(context);
				}
			}
		});
		CloseAppConfirmDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Two-button confirm dialog. OK dismisses and then calls onOKListenser if given; Cancel only
	 * dismisses. The shown dialog is returned so the caller can keep or dismiss it.
	 */
	public static CustomConfirmDialog showConfirmDialog(Activity parent,
			String title, String message, 
			final DialogInterface.OnClickListener onOKListenser) {
        CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(parent);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                        if (onOKListenser != null) {
                        	onOKListenser.onClick(dialog, which);
                        }
                    }
                });
        builder.setNegativeButton(R.string.button_cancel_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
                });

        CustomConfirmDialog dialog = builder.create();
        dialog.show();
        return dialog;
	}

	/**
	 * Resolves both string resources through the activity and delegates, so behavior matches the
	 * String overload.
	 */
	public static CustomConfirmDialog showConfirmDialog(Activity parent,
			int titleId, int messageId, 
			final DialogInterface.OnClickListener onOKListenser) {
		return showConfirmDialog(parent, parent.getString(titleId), 
				parent.getString(messageId), onOKListenser);
	}
	
	/**
	 * Builds a message dialog with no buttons set here, so how it closes depends on
	 * CustomConfirmDialog itself.
	 */
	public static void showAlertDialog(Context parent,
			String title, String message) {
        CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(parent);
        builder.setTitle(title);
        builder.setMessage(message);
        
        CustomConfirmDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Same as the String version, except that the resource ids are passed straight to the builder
	 * instead of being resolved first.
	 */
	public static void showAlertDialog(Context parent,
			int idTitle, int idMessage) {
        CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(parent);
        builder.setTitle(idTitle);
        builder.setMessage(idMessage);
        CustomConfirmDialog dialog = builder.create();
        dialog.show();
	}

	/**
	 * Wraps a body fragment into a complete UTF-8 page. The page carries the stylesheet for the
	 * class names the builders below emit, plus a scrollAnchor script that jumps to a named anchor
	 * such as the 'word_<id>' ones getWordInfoHTML writes.
	 */
	public static String getHTML(String bodyContent, int padding, int fontsize) {
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />");
		html.append("<style>");
		html.append("blockquote{margin-top:0px;margin-bottom:0px;margin-left:20px;}");
		html.append("p{margin-top:5px;margin-bottom:5px;}");
		html.append("hr{border-top:0px;border-color:#66bbff;height:0px;color:#66bbff;}");
		html.append("hr{border-top:0px;border-color:#66bbff;height:0px;color:#66bbff;}");
		html.append("label{color: #4488bb;}");
		html.append(".sound{float:right; padding-right: 10px; margin-top:-10px}");
		html.append(".wordinfo{padding-bottom: 5px;}");
		html.append(".tab{padding-left:5px;}");
		html.append(".keyword{color: #006699;background-color:#ccccff;padding-left:3px;padding-top:5px; padding-bottom:5px}");
		html.append(".meaning{}");
		html.append(".sugession_word{color: #0000bb;padding-left:5px;}");
		html.append(".blockTranslator{background-color:#BAD0EB;border:solid 1px #77A2D9; -moz-border-radius: 8px; border-radius: 8px; margin: 2px; padding: 5px;}");
		html.append(".sourceTranslator{color:#808040;}");
		html.append(".destinationTranslator{color: #004080; padding-left:5px; font-style:italic;}");
		html.append(".practice{}");
		html.append(".practice-header{color: #006699;background-color:#ccccff;padding:5px;font-weight:bold;vertical-align:middle;}");
		html.append(".practice-body{padding: 5px;}");
		html.append(".practice-guide{font-style:italic; color:#4488bb}");
		html.append(".practice-content{color:#0000a0}");
		html.append(".practice-content-translation{font-style:italic; color:#4488bb}");
		html.append(".practice-content-border{border:solid 1px #cccccc;padding:5px;}");
		html.append(".practice-content-title-center{text-align:center;font-weight:bold;}");	
		html.append(".practice-content-center{text-align:center;}");
		html.append(".practice-content-signature{font-style:italic;}");
		html.append(".practice-words{padding:5px;border:solid 1px #cccccc}");
		html.append(".practice-word{padding-top:5px;padding-bottom:5px;padding-right:20px;color:#ff7f00;}");
		html.append(".practice-question{}");
		html.append(".practice-question-content{color:#0000a0}");
		html.append(".practice-question-option{color:#0080ff;padding-left: 5px;}");
		html.append(".usage_tip{color:#ff0000;font-style:italic;}");
		html.append(".notice{color:#FF0000; font-style:italic;}");
		html.append(".separator{height:1px;background-color:#808040}");
		html.append(".listening-block-hidden{display:none;}");
		html.append(".listening-block-hint{color:#4488bb;font-style:italic;}");
		html.append(".wordnote{background-color:#F7EC70;font-style:italic;padding:5px;border:solid 1px #77A2D9;-moz-border-radius: 8px; border-radius: 8px; margin: 3px;}");
		html.append(".button{background:#3e9cbf;padding: 8px 14px 10px;border:1px solid #3e9cbf;cursor:pointer;font-size:1.2em;font-family:Oswald, sans-serif;letter-spacing:.1em;text-shadow: 0 -1px 0px rgba(0, 0, 0, 0.3);color: #fff;-webkit-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-border-radius: 10px;-webkit-border-radius: 10px;border-radius: 10px;}");
		html.append(".small-button{background:#3e9cbf;padding: 2px;border:1px solid #3e9cbf;cursor:pointer;font-size:1.2em;font-family:Oswald, sans-serif;letter-spacing:.1em;text-shadow: 0 -1px 0px rgba(0, 0, 0, 0.3);color: #fff;-webkit-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-border-radius: 10px;-webkit-border-radius: 10px;border-radius: 3px;}");

		// Applies an identity 3D transform to every div inside body; in WebKit this is a known way
		// to get those elements composited separately, and it does not move them.
		html.append("body div {-webkit-transform: translate3d(0,0,0);}");
		
		html.append("</style>");
		html.append("<script>");
		html.append("function scrollAnchor(id) {window.location.hash = id;}");
		html.append("</script>");
		html.append("</head>");
		// The caller's font size sets the base px size for all text on the page.
		html.append("<body style='padding:" + padding + "; margin:0; color:#404040; font-size:" + fontsize + "px'>");
		// Fills the <img0> and <img1> placeholders with the cached icon tags. Until one of the
		// word builders has run, the caches are null and the placeholders are left in the text as
		// they are.
		if (imgBase64Default0 != null) {
			bodyContent = bodyContent.replace("<img0>", imgBase64Default0);
		}
		if (imgBase64Default1 != null) {
			bodyContent = bodyContent.replace("<img1>", imgBase64Default1);
		}
		html.append(MyWebViewClient.standardLink(bodyContent));
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}
	
	/**
	 * Cached <img> tags for the two bullet icons. The word builders build them from drawables on
	 * first use and reuse them afterwards, and getHTML reads them for its placeholders.
	 */
	private static String imgBase64Default0 = null;
	private static String imgBase64Default1 = null;
	/**
	 * Returns one word's block as an HTML fragment, or "" when wordInfo is null or its original
	 * word is missing or not valid. ConfigManager flags decide which parts appear: meaning and
	 * example translations need isShowVietnamese, and definition, examples and forms each have
	 * their own switch.
	 */
	public static String getWordInfoHTML(Context context, ConfigManager configManager,
			WordInfo wordInfo, boolean isShowFormLink, boolean isShowTranslationLink) {
		if (wordInfo == null)
			return "";
        StringBuffer strWordInfo = new StringBuffer();

        // This static, context-based setting is read once; it only decides whether the definition
        // gets a 'Def:' label.
        boolean isShowDefText = ConfigManager.isShowDefText(context);
		
		// The caches are filled here, before the validity check, so even a call that returns ""
		// leaves them ready for getHTML.
		if (imgBase64Default0 == null) {
			imgBase64Default0 = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.ic_webview_default0));
		}
		if (imgBase64Default1 == null) {
			imgBase64Default1 = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.ic_webview_default1));
		}

		WordItem originalWord = wordInfo.getOriginalWord();
		if (originalWord == null || !originalWord.isValid())
			return "";
		strWordInfo.append("<div class='wordinfo'>");
		// Anchor for scroll.
		strWordInfo.append("<a name='word_" + originalWord.getId() + "'></a>");
		strWordInfo.append("<div class='keyword'>");
		// The index is optional; when present it is printed as a list number. Example: index 3,
		// keyword 'run', phonetic 'rʌn' and part of speech 'v' give '3. run (/rʌn/) (v)', with run
		// bold and linked.
		Integer index = wordInfo.getIndex();
		if (index != null)
			strWordInfo.append(index + ". ");
		// The href is the keyword behind an '@' prefix rather than a URL. Form links below use the
		// same '@' form, the translate link uses '*' plus the word id, and the forms link uses '$'
		// plus the keyword; these prefixes are the only thing that tells the link kinds apart in
		// the markup.
		strWordInfo.append("<a href='@" + originalWord.getKeyword() + "'>" + "<b>" + originalWord.getKeyword() + "</b></a>");
		// Phonetic is shown only if it is non-empty, while part of speech is shown whenever it is
		// non-null, even if it is empty.
		if (originalWord.getPhonetic() != null
				&& originalWord.getPhonetic().length() > 0) {
			strWordInfo.append(" (<i>/" + originalWord.getPhonetic()
					+ "/</i>)");
		}
		if (originalWord.getPartsOfSpeech() != null) {
			strWordInfo.append(" (<i>"
					+ originalWord.getPartsOfSpeech() + "</i>)");
		}
		
		// The translate link floats right inside the keyword div and carries the word id, not the
		// keyword.
		if (isShowTranslationLink) {
			String translateText = context.getString(R.string.button_translate_title);
			strWordInfo.append("<div style='float:right;vertical-align:middle; padding-right: 5px;'>" +
					"<a href='*" + originalWord.getId() + "'>" +
					translateText +
					"</a></div>");
		}
		strWordInfo.append("</div>");
		strWordInfo.append("<div class='tab'>");
		// Meaning is gated by isShowVietnamese, and the same flag gates the example translations
		// below.
		if (configManager.isShowVietnamese()
				&& originalWord.getMeaning() != null) {
			strWordInfo.append("<div class='meaning'><font color='#4488bb'>"
					+ originalWord.getMeaning() + "</font></div>");
		}
		if (configManager.isShowDefinition()
				&& originalWord.getDefinition() != null) {
			if (isShowDefText) {
				strWordInfo.append("<div class='definition'><b>Def:</b> "
						+ originalWord.getDefinition() + "</div>");
			} else {
				strWordInfo.append("<div class='definition'>"
						+ originalWord.getDefinition() + "</div>");				
			}
		}

		ArrayList<ExampleItem> examples = originalWord.getExamples();
		// An empty or null example list writes no Ex: block at all; null entries inside the list
		// are skipped without leaving a gap.
		if (configManager.isShowExample()
				&& examples != null && examples.size() > 0) {
			strWordInfo.append("<div class='example'><b>Ex:</b>");
			strWordInfo.append("<div class='tab'>");
			for (int j = 0; j < examples.size(); j++) {
				ExampleItem example = examples.get(j);
				if (example != null) {
					// Each example row starts with the cached bullet icon tag, which was filled in
					// above.
					strWordInfo.append("<div>" + imgBase64Default1 + " ");
					strWordInfo.append("<font color='#ff0000'>"
							+ example.getOriginalData()
							+ "</font>");
					if (configManager.isShowVietnamese()
							&& example.getTranlatedData() != null) {
						strWordInfo
								.append(": <font color='#7e7e7e'>"
										+ example.getTranlatedData()
										+ "</font>");
					}
					strWordInfo.append("</div>");
				}
			}
			strWordInfo.append("</div>");
			strWordInfo.append("</div>");
		}
		ArrayList<WordItem> forms = wordInfo.getForms();
		// Forms use isShowFamiliar. When the call comes from showWordFormDialog the list is null,
		// so this block never appears there.
		if (configManager.isShowFamiliar() && forms != null
				&& forms.size() > 0) {
			strWordInfo.append("<div class='form'><b>Forms:</b> ");
			// The forms link points back to the same keyword with a '$' prefix and sits next to
			// the Forms: label, not beside each form.
			if (isShowFormLink) {
				strWordInfo.append(" (<a href='$" + originalWord.getKeyword() + "'>"
						+ context.getString(R.string.webview_forms_link) 
						+ "</a>)");
			}
			for (int j = 0; j < forms.size(); j++) {
				WordItem form = forms.get(j);
				if (form != null) {
					strWordInfo.append("<div>" + imgBase64Default1 + " ");
					strWordInfo.append("<font color='#0000a0'> <a href='@"
							+ form.getKeyword() + "'>"
							+ form.getKeyword()
							+ "</a></font>");
					if (form.getPartsOfSpeech() != null) {
						strWordInfo.append(" (<i>"
								+ form.getPartsOfSpeech()
								+ "</i>)");
					}
					// Unlike the main meaning, a form meaning must also be non-empty to be shown.
					if (configManager.isShowVietnamese() 
							&& form.getMeaning() != null 
							&& form.getMeaning().length() > 0) {
						strWordInfo
								.append(": <font color='#4488bb'>"
										+ form.getMeaning()
										+ "</font>");
					}
					strWordInfo.append("</div>");
				}
			}
			strWordInfo.append("</div>");
		}

		strWordInfo.append("</div>"); // tab
		// Closes the outer 'wordinfo' div. Each optional block above closes its own divs, so the
		// fragment stays balanced whichever flags are set.
		strWordInfo.append("</div>");

		return strWordInfo.toString();
	}
	
	/**
	 * Renders a source word with its translation beside it, pairing definitions, examples and
	 * forms by position. It returns "" when either info is null or either original word is missing
	 * or invalid. Unlike getWordInfoHTML, it ignores the ConfigManager display switches other than
	 * the Def: label, and it writes no links.
	 */
	public static String getTranslationWordInfoHTML(Context context,
			WordInfo srcWordInfo, WordInfo dstWordInfo) {
		if (srcWordInfo == null || dstWordInfo == null)
			return "";
        StringBuffer strWordInfo = new StringBuffer();

        boolean isShowDefText = ConfigManager.isShowDefText(context);
		
		if (imgBase64Default0 == null) {
			imgBase64Default0 = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.ic_webview_default0));
		}
		if (imgBase64Default1 == null) {
			imgBase64Default1 = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.ic_webview_default1));
		}

		WordItem originalWordSrc = srcWordInfo.getOriginalWord();
		WordItem originalWordDst = dstWordInfo.getOriginalWord();
		if (originalWordSrc == null || !originalWordSrc.isValid())
			return "";
		if (originalWordDst == null || !originalWordDst.isValid())
			return "";
		strWordInfo.append("<div class='wordinfo'>");
		// The anchor uses the source word id, so the same scrollAnchor targets work as in the
		// plain word view.
		strWordInfo.append("<a name='word_" + originalWordSrc.getId() + "'></a>");
		strWordInfo.append("<div class='keyword'>");
		// Example: source keyword 'book' with destination keyword 'livre' shows as 'book (livre)'
		// in bold.
		strWordInfo.append("<b>" + originalWordSrc.getKeyword() + " (" + originalWordDst.getKeyword() + ")</b>");
		if (originalWordSrc.getPhonetic() != null
				&& originalWordSrc.getPhonetic().length() > 0) {
			strWordInfo.append(" (<i>/" + originalWordSrc.getPhonetic()
					+ "/</i>)");
		}
		if (originalWordSrc.getPartsOfSpeech() != null) {
			strWordInfo.append(" (<i>" + originalWordSrc.getPartsOfSpeech() + "</i>)");
		}
		strWordInfo.append("</div>");
		strWordInfo.append("<div class='tab'>");
		// Whether the block appears depends only on the source definition; the destination
		// definition is appended next to it in parentheses, in blue.
		if (originalWordSrc.getDefinition() != null) {
			if (isShowDefText) {
				strWordInfo.append("<div class='definition'><b>Def:</b> "
						+ originalWordSrc.getDefinition() + " " +
						"<font color='#4488bb'>(" + originalWordDst.getDefinition() + ")</font>" +
						"</div>");
			} else {
				strWordInfo.append("<div class='definition'>"
						+ originalWordSrc.getDefinition() + " " +
						"<font color='#4488bb'>(" + originalWordDst.getDefinition() + ")</font></div>");				
			}
		}

		ArrayList<ExampleItem> srcExamples = originalWordSrc.getExamples();
		ArrayList<ExampleItem> dstExamples = originalWordDst.getExamples();
		if (srcExamples != null && dstExamples != null
				&& srcExamples.size() > 0 && dstExamples.size() > 0) {
			strWordInfo.append("<div class='example'><b>Ex:</b>");
			strWordInfo.append("<div class='tab'>");
			// Examples are paired by index up to the shorter list. With 3 source and 2 destination
			// examples, rows 0 and 1 are written and the third source example is dropped.
			int num = Math.min(srcExamples.size(), dstExamples.size());
			for (int j = 0; j < num; j++) {
				ExampleItem srcExample = srcExamples.get(j);
				ExampleItem dstExample = dstExamples.get(j);
				if (srcExample != null && dstExample != null) {
					strWordInfo.append("<div>" + imgBase64Default1 + " ");
					strWordInfo.append("<font color='#ff0000'>"
							+ srcExample.getOriginalData()
							+ "</font>");
					String strDestExample = dstExample.getOriginalData(); 
					// If the destination text is missing, or is the literal text 'null' in any
					// case and with surrounding spaces, the row keeps only the source sentence.
					if (strDestExample != null 
							&& !strDestExample.trim().equalsIgnoreCase("null")) {
						strWordInfo
								.append(": <font color='#7e7e7e'>"
										+ strDestExample
										+ "</font>");
					}
					strWordInfo.append("</div>");
				}
			}
			strWordInfo.append("</div>");
			strWordInfo.append("</div>");
		}
		ArrayList<WordItem> srcForms = srcWordInfo.getForms();
		ArrayList<WordItem> dstForms = dstWordInfo.getForms();
		if (srcForms != null && srcForms.size() > 0
				&& dstForms != null && dstForms.size() > 0) {
			strWordInfo.append("<div class='form'><b>Forms:</b> ");
			// Forms are paired the same way, up to the shorter list. Each form row shows the
			// source keyword with the destination keyword in parentheses, plus the source part of
			// speech.
			int num = Math.min(srcForms.size(), dstForms.size());
			for (int j = 0; j < num; j++) {
				WordItem srcForm = srcForms.get(j);
				WordItem dstForm = dstForms.get(j);
				if (srcForm != null && dstForm != null) {
					strWordInfo.append("<div>" + imgBase64Default1 + " ");
					strWordInfo.append("<font color='#0000a0'> "
							+ srcForm.getKeyword() + " (" + dstForm.getKeyword() + ")"
							+ "</font>");
					if (srcForm.getPartsOfSpeech() != null) {
						strWordInfo.append(" (<i>"
								+ srcForm.getPartsOfSpeech()
								+ "</i>)");
					}
					// The destination definition is written only when the source definition
					// exists, in its own parentheses.
					if (srcForm.getDefinition() != null) {
						strWordInfo
								.append(": <font color='#4488bb'>"
										+ srcForm.getDefinition()
										+ "</font>");
						strWordInfo
						.append(" <font color='#4488bb'>(" 
										+ dstForm.getDefinition() 
										+ ")</font>");
					}
					// Reuses the example variables; the word-level examples were already written
					// above, so overwriting them here does not change earlier output.
					srcExamples = srcForm.getExamples();
					dstExamples = dstForm.getExamples();
					// A form's examples are nested one tab deeper inside the form row and are
					// paired by index like the word examples.
					if (srcExamples != null && srcExamples.size() > 0 
							&& dstExamples != null && dstExamples.size() > 0) {
						strWordInfo.append("<div class='tab'>");
						strWordInfo.append("<div class='example'>" + "<b>Ex:</b>");
						strWordInfo.append("<div class='tab'>");
						int numExamples = Math.min(srcExamples.size(), dstExamples.size());
						for (int k = 0; k < numExamples; k++) {
							ExampleItem srcExample = srcExamples.get(k);
							ExampleItem dstExample = dstExamples.get(k);
							if (srcExample != null  && dstExample != null) {
								strWordInfo.append("<div>" + imgBase64Default1 + " ");
								strWordInfo.append("<font color='#ff0000'>"
										+ srcExample.getOriginalData()
										+ "</font>");
								strWordInfo.append(": <font color='#7e7e7e'>"
												+ dstExample.getOriginalData()
												+ "</font>");
								strWordInfo.append("</div>");
							}
						}
						strWordInfo.append("</div>");
						strWordInfo.append("</div>");
						// These three closes match the tab, example and inner tab divs opened for
						// this form's examples; the next append then closes the form row.
						strWordInfo.append("</div>");
					}
					
					strWordInfo.append("</div>");
				}
			}
			strWordInfo.append("</div>");
		}

		strWordInfo.append("</div>"); // tab
		strWordInfo.append("</div>");

		return strWordInfo.toString();
	}

	/**
	 * Cached icons for practice results. The correct, incorrect and unanswered icons are full
	 * <img> tags, while the no-image fallback is a bare data URI because updatePracticeImages
	 * places it inside an existing src attribute.
	 */
	private static String imgPracticeTestCorrect = null;
	private static String imgPracticeTestIncorrect = null;
	private static String imgPracticeTestNothing = null;
	private static String imgPracticeTestNoImage = null;
	/**
	 * Builds one test page from the parts in order. Each part gets a lettered header, an optional
	 * guide, optional listening controls, its content and its questions, and the page ends with
	 * Finish and Reset buttons. With isTestCompleted false, the inputs report each change to the
	 * page object mToeicTest; with it true, they are locked, show the user's answers with result
	 * icons, and hidden listening blocks are revealed. A null list returns "", while an empty list
	 * still yields the buttons.
	 */
	public static String getPracticePartHTML(Context context, ConfigManager configManager, ArrayList<PracticePartInfo> practiceInfos, boolean isTestCompleted) {
		if (practiceInfos == null) {
			return "";
		}
		StringBuffer strPraticePartInfo = new StringBuffer();

		// All four icons must be filled before the loop, because updatePracticeImages, which is
		// called for question content, falls back to imgPracticeTestNoImage.
		if (imgPracticeTestCorrect == null) {
			imgPracticeTestCorrect = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.img_practice_test_correct));
		}
		if (imgPracticeTestIncorrect == null) {
			imgPracticeTestIncorrect = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.img_practice_test_incorrect));
		}
		if (imgPracticeTestNothing == null) {
			imgPracticeTestNothing = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.img_practice_test_nothing));
		}
		if (imgPracticeTestNoImage == null) {
			imgPracticeTestNoImage = "data:image/png;base64," + ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.img_practice_no_image);
		}

		strPraticePartInfo.append("<div class='practice'>");
		for (int i=0; i<practiceInfos.size(); i++) {
			PracticePartInfo practiceInfo = practiceInfos.get(i);
			int type = practiceInfo.getType();

			String strSoundFile = null;
			// Only listening parts get a sound path. A null result means no local file is stored,
			// the same test downloadPracticeData uses to queue a download, and then no Play/Stop
			// buttons are written.
			if (PracticePartInfo.isPracticeListening(type)) {
				strSoundFile = DataManager.getSoundPath(context, practiceInfo.getSoundBaseLink(), practiceInfo.getSoundFilename());
			}

			String practiceTitle = getPracticeTitle(context, type);

			// The guide gets the part's raw content, which can replace the stock description for
			// two types; the body content below comes from getPracticeContent instead.
			String practiceDescription = getPracticeGuide(context, type, practiceInfo.getContent());

			// Header
	        strPraticePartInfo.append("<div class='practice-header'>");
	        // Parts are lettered by position from a 16-letter string, so a list longer than 16
	        // parts runs past its end and charAt throws. Example: the third part (i = 2) is headed
	        // 'C. ' followed by its title.
	        strPraticePartInfo.append("<span style='padding-top: 5px'>" + "ABCDEFGHIJKLMNOP".charAt(i));
	        strPraticePartInfo.append(". " + practiceTitle + "</span>");
	        // Only text completion and reading comprehension get a Translate link. It passes the
	        // part index i to mToeicTest.userTranslation and returns false so the '#' href is not
	        // followed.
	        if (type == PracticePartInfo.TEXT_COMPLETION || type == PracticePartInfo.READING_COMPREHENSION) {
				String translateText = context.getString(R.string.button_translate_title);
	        	strPraticePartInfo.append("<div style='float:right;vertical-align:middle;'>" +
	        			"<a href='#' onclick='if (mToeicTest!=null) mToeicTest.userTranslation(" + i + ");return false;'>" +
	        			translateText +
	        			"</a></div>");
				
	        }
	        strPraticePartInfo.append("</div>");
	        
	        // Body
	        strPraticePartInfo.append("<div class='practice-body'>");
			if (practiceDescription != null && practiceDescription.length() > 0) {
		        strPraticePartInfo.append("<div class='practice-guide'>");
		        strPraticePartInfo.append("<i>" + practiceDescription + "</i>");
		        strPraticePartInfo.append("</div>");
			}

			ArrayList<QuestionItem> questions = practiceInfo.getQuestionItems();
			// With no questions, the body is closed and the part ends here, so even a listening
			// part then shows no sound buttons and no content.
			if (questions == null || questions.size() == 0) {
				strPraticePartInfo.append("</div>"); // End body
				continue;
			}

			if (strSoundFile != null) {
				strPraticePartInfo.append("<div style='text-align:center; padding:5px;'>");
				// The local path is embedded in double quotes inside the single-quoted onclick,
				// along with the part's sound start and end values, so the page hands all three to
				// userPlaySound.
				strPraticePartInfo.append("<input type='button' class='small-button' value='Play' " +
						"onclick='if (mToeicTest!=null) mToeicTest.userPlaySound(\"" + strSoundFile + "\", " +
								practiceInfo.getSoundStart() + ", " + practiceInfo.getSoundEnd() + ");' />");
				strPraticePartInfo.append("<input type='button' class='small-button' value='Stop' " +
						"onclick='if (mToeicTest!=null) mToeicTest.userStopSound();' />");
				strPraticePartInfo.append("</div>");
			}

			// For word-in-context and closest-meaning parts, the word bank is taken from question
			// 0 only. Later questions' options are not listed here, but they still fill their own
			// drop-downs below.
			if (type == PracticePartInfo.WORD_IN_CONTEXT || type == PracticePartInfo.CLOSEST_MEANING) {
				QuestionItem item = questions.get(0);
				ArrayList<String> options = item.getQuestions();
				strPraticePartInfo.append("<div class='practice-words'>");	
				for (int j=0; j<options.size(); j++) {
			        strPraticePartInfo.append("<span class='practice-word'>");
			        strPraticePartInfo.append(options.get(j));
			        strPraticePartInfo.append("</span> ");
				}
				strPraticePartInfo.append("</div>");
			}
			
			// The content depends on isTestCompleted, so a part can show different text before and
			// after finishing.
			String practiceContent = practiceInfo.getPracticeContent(isTestCompleted);
			if (practiceContent != null && practiceContent.length() > 0) {
				strPraticePartInfo.append("<div class='practice-content'>");
				strPraticePartInfo.append(practiceContent);
				strPraticePartInfo.append("</div>");
			}
				
			if (type == PracticePartInfo.WORD_IN_CONTEXT || type == PracticePartInfo.CLOSEST_MEANING) {
				for (int j=0; j<questions.size(); j++) {
					QuestionItem item = questions.get(j);
					ArrayList<String> options = item.getQuestions();
					if (options != null) {
						// Each question becomes a numbered drop-down. Option values are the
						// positions 0..n-1 and the leading 'Please select' entry has value -1, so
						// userSelect(i, j, value) receives "-1" when the user goes back to no
						// choice.
						strPraticePartInfo.append("<div class='practice-question-content'>" + (j+1) + ". ");
						strPraticePartInfo.append("<select ");
						// Once the test is completed, the select is disabled, the user's earlier
						// choice is preselected, and one icon follows for the whole question.
						if (isTestCompleted) {
							strPraticePartInfo.append("disabled='disabled'");
						} else {
							strPraticePartInfo.append(" onchange='if (mToeicTest!=null) mToeicTest.userSelect(" + i + ", " + j + ", this.value);'");
						}
						strPraticePartInfo.append(">");
						strPraticePartInfo.append("<option value='-1'>Please select</option>");
						for (int k=0; k<options.size(); k++) {
							strPraticePartInfo.append("<option value='" + k + "' ");
							if (isTestCompleted && item.hasUserAnswerIdx(k)) {
								strPraticePartInfo.append("selected ");
							}
							strPraticePartInfo.append(">");
							strPraticePartInfo.append(options.get(k));
							strPraticePartInfo.append("</option>");
						}
						strPraticePartInfo.append("</select>");
						if (isTestCompleted) {
							strPraticePartInfo.append(" ");
							if (item.isUserAnswerCorrect()) {
								strPraticePartInfo.append(imgPracticeTestCorrect);
							} else {
								strPraticePartInfo.append(imgPracticeTestIncorrect);
							}
						}
						strPraticePartInfo.append("</div>");
					}
				}
			} else {
				// Show question list.
				for (int j=0; j<questions.size(); j++) {
					// Other types render each question as its own group of radio buttons, or
					// checkboxes when multi-selection is allowed; listening parts leave the
					// question unnumbered.
					QuestionItem item = questions.get(j);
					strPraticePartInfo.append("<div class='practice-question'>");
					ArrayList<String> options = item.getQuestions();
					if (options != null) {
						strPraticePartInfo.append("<div class='practice-question-content'>");
						if (!PracticePartInfo.isPracticeListening(type))
							strPraticePartInfo.append((j + 1) + ". ");
						if (item.getContent() != null) {
							String content = item.getContent();
							// Image markers in the question text are replaced with image data
							// before the text is written; the null check above ensures
							// updatePracticeImages gets a non-null string.
							content = updatePracticeImages(context, content, practiceInfo.getImageBaseLink());
							strPraticePartInfo.append(content);
						}
						strPraticePartInfo.append("</div>");
						// The group name is unique per part i and question j, for example
						// 'practice_radio_1_3'. This keeps radio buttons of different questions
						// independent and lets the label lookup below find this input.
						String name = "practice_radio_" + i + "_" + j;
						boolean isMultiCheck = item.isMultiSelection();
						for (int k=0; k<options.size(); k++) {
							strPraticePartInfo.append("<div class='practice-question-option'>");
							if (isMultiCheck) {
								strPraticePartInfo.append("<input type='checkbox' name='" + name + "' style='text-align:center;' ");
							} else {
								strPraticePartInfo.append("<input type='radio' name='" + name + "' style='text-align:center;' ");
							}
							
							if (isTestCompleted) {
								// After completion, returning false from onclick stops the browser
								// from changing the check state, so the stored answer stays shown.
								strPraticePartInfo.append("onclick='return false;' ");
								if (item.hasUserAnswerIdx(k)) {
									strPraticePartInfo.append("checked ");
								}
							} else {
								strPraticePartInfo.append("onclick='if (mToeicTest!=null) mToeicTest.userCheck(" + i + ", " + j + ", " + k + ", this.checked);' ");
							}
							strPraticePartInfo.append("/> ");
							strPraticePartInfo.append("<span class='practice-question-option'");
							if (!isTestCompleted) {
								// Clicking the option text toggles the k-th input with the same
								// name and reports it. This relies on the inputs being written in
								// option order, so index k in getElementsByName matches option k.
								strPraticePartInfo
										.append(" onclick=\"var obj=document.getElementsByName('"
												+ name
												+ "')["
												+ k
												+ "]; obj.checked=!obj.checked; if (mToeicTest!=null) mToeicTest.userCheck("
												+ i
												+ ", "
												+ j
												+ ", "
												+ k
												+ ", obj.checked);\"");
							}
							strPraticePartInfo.append(">");
							// Correct options are bold and underlined only after completion, so
							// the answers stay hidden during the test.
							if (isTestCompleted && item.hasCorrectAnswerIdx(k)) {
								strPraticePartInfo.append("<b><u>");
							}
							strPraticePartInfo.append(options.get(k));
							if (isTestCompleted && item.hasCorrectAnswerIdx(k)) {
								strPraticePartInfo.append("</u></b>");
							}
							strPraticePartInfo.append("</span>");
							
							if (isTestCompleted) {
								strPraticePartInfo.append(" ");
								// Per-option icon: a chosen option gets the correct or incorrect
								// icon according to isUserAnswerCorrect(k), and any option the
								// user did not choose gets the neutral icon whether or not it is
								// correct.
								if (item.isUserAnswerCorrect(k) && item.hasUserAnswerIdx(k)) {
									strPraticePartInfo.append(imgPracticeTestCorrect);
								} else if (!item.isUserAnswerCorrect(k) && item.hasUserAnswerIdx(k)) {
									strPraticePartInfo.append(imgPracticeTestIncorrect);
								} else {
									strPraticePartInfo.append(imgPracticeTestNothing);
								}
							}
							
							strPraticePartInfo.append("</div>");
						}
					}
					strPraticePartInfo.append("</div>");
				}
				// The reading-comprehension notice is shown only when the loaded data set is the
				// TOEIC one.
				if (type == PracticePartInfo.READING_COMPREHENSION && configManager.getDataId() == ConfigManager.DATA_TOEIC_ID) {
					strPraticePartInfo.append("<div class='notice'>(");
						strPraticePartInfo.append(context.getString(R.string.practice_reading_comprehension_notice));
					strPraticePartInfo.append(")</div>");
				}
			}
			
			strPraticePartInfo.append("</div>"); // End body
		}
		strPraticePartInfo.append("</div>");
		strPraticePartInfo.append("<div class='separator'></div>");
		strPraticePartInfo.append("<div style='text-align:center; padding:5px;'>");
		strPraticePartInfo.append("<input type='button' class='button' value='Finish' onclick='if (mToeicTest!=null) mToeicTest.finish();' />");
		strPraticePartInfo.append("<input type='button' class='button' value='Reset' onclick='if (mToeicTest!=null) mToeicTest.reset();' />");
		strPraticePartInfo.append("</div>");
		String ret = strPraticePartInfo.toString();
		if (isTestCompleted) {
			// Swapping the class name across the whole page turns blocks styled display:none into
			// the visible hint style, wherever they occur in the part content.
			ret = ret.replace("listening-block-hidden", "listening-block-hint");
		}
		
		return ret;
	}

	/**
	 * Renders one part's passage with its translation underneath, under a title with no letter and
	 * without questions or controls. The translation is written only when the source content is
	 * non-null, and the method returns "" when either part is null.
	 */
	public static String getTranslationPracticePartInfoHTML(Context context,
			PracticePartInfo srcPracticeInfo, PracticePartInfo dstPracticeInfo) {
		if (srcPracticeInfo == null || dstPracticeInfo == null)
			return "";
		StringBuffer strPraticePartInfo = new StringBuffer();
		
		
		strPraticePartInfo.append("<div class='practice'>");

		int type = srcPracticeInfo.getType();
		String practiceTitle = getPracticeTitle(context, type);
		
		// Header
        strPraticePartInfo.append("<div class='practice-header'>");
        strPraticePartInfo.append("<span style='padding-top: 5px'>" + practiceTitle + "</span>");
        strPraticePartInfo.append("</div>");
        
        // Body
        strPraticePartInfo.append("<div class='practice-body'>");
		if (srcPracticeInfo.getContent() != null) {
			strPraticePartInfo.append("<div class='practice-content'>");
			strPraticePartInfo.append(srcPracticeInfo.getContent());
			strPraticePartInfo.append("</div>");

			strPraticePartInfo.append("<div class='practice-content-translation'>");
			strPraticePartInfo.append(dstPracticeInfo.getContent());
			strPraticePartInfo.append("</div>");

		}
		strPraticePartInfo.append("</div>"); // End body
		
		strPraticePartInfo.append("</div>");
		
		return strPraticePartInfo.toString();
	}

	// Return true if no error.
	public static boolean downloadPracticeData(Context context,
			ArrayList<PracticePartInfo> practiceInfos,
			HttpDownloader.HttpDownloaderListener listener) {
		// Downloads the missing sound and image files for listening parts, one after another
		// within this call; a null list has nothing to fetch.
		if (practiceInfos == null) {
			return true;
		}

		// Keyed by remote link, with the local target path as the value, so a file referenced by
		// several parts or questions is fetched once.
		HashMap<String, String> downloadLinks = new HashMap<String, String>();
		for (int i = 0; i < practiceInfos.size(); i++) {
			PracticePartInfo practiceInfo = practiceInfos.get(i);
			int type = practiceInfo.getType();
			// Non-listening parts are skipped entirely, images included.
			if (!PracticePartInfo.isPracticeListening(type)) {
				continue;
			}

			// Sound Data
			String soundBaseLink = practiceInfo.getSoundBaseLink();
			String soundName = practiceInfo.getSoundFilename();
			String strSoundFile = DataManager.getSoundPath(context, soundBaseLink, soundName); 
			// A null sound path means no local copy exists. The target path is the chosen sound
			// storage location plus the file name, and the link is the base link joined to the
			// same name with File.separator.
			if (strSoundFile == null) {
				String soundPath = ExternalStorage
						.getStorageLocation(DataManager
								.getSoundDataLocations(context))
						+ File.separator + soundName;
				String soundLink = soundBaseLink + File.separator + soundName;
				downloadLinks.put(soundLink, soundPath);
			}

			// Image Data
			ArrayList<QuestionItem> questions = practiceInfo.getQuestionItems();
			String imageBaseLink = practiceInfo.getImageBaseLink();
			if (questions != null) {
				for (int j = 0; j < questions.size(); j++) {
					QuestionItem item = questions.get(j);
					String content = item.getContent();
					// Each image marker in the question content that DataManager does not already
					// hold is queued for download under the image storage location.
					ArrayList<String> imageNames = getPracticeImages(content);
					for (String imageName : imageNames) {
						if (!DataManager.hasImageData(context, imageName)) {
							String imagePath = ExternalStorage
									.getStorageLocation(DataManager
											.getImageDataLocations(context))
									+ File.separator + imageName;
							String imageLink = imageBaseLink + File.separator
									+ imageName;
							downloadLinks.put(imageLink, imagePath);
						}
					}
				}
			}
		}

		int downloadErrorCount = 0;
		HttpDownloader httpDownloader = new HttpDownloader();
		for (String link : downloadLinks.keySet()) {
			int result = httpDownloader.downloadDataToFile(link,
					downloadLinks.get(link), listener);
			// Any non-zero result counts as a failure. The loop still tries every remaining link,
			// and the method returns true only if all of them succeeded or there was nothing to
			// do.
			if (result != 0) {
				downloadErrorCount++;
			}
		}
		return downloadErrorCount == 0;
	}

	/**
	 * Maps a part type to its title string; an unknown type yields "".
	 */
	public static String getPracticeTitle(Context context, int practiceType) {
		String ret = "";
		if (practiceType == PracticePartInfo.WORD_IN_CONTEXT) {
			ret = context.getString(R.string.practice_word_in_context_title);
		} else if (practiceType == PracticePartInfo.INCOMPLETE_SENTENCE) {
			ret = context.getString(R.string.practice_incomplete_sentence_title);
		} else if (practiceType == PracticePartInfo.TEXT_COMPLETION) {
			ret = context.getString(R.string.practice_text_completion_title);
		} else if (practiceType == PracticePartInfo.READING_COMPREHENSION) {
			ret = context.getString(R.string.practice_reading_comprehension_title);
		} else if (practiceType == PracticePartInfo.PICTURE) {
			ret = context.getString(R.string.practice_listening_picture_title);
		} else if (practiceType == PracticePartInfo.QUESTION_RESPONSE) {
			ret = context.getString(R.string.practice_listening_question_response_title);
		} else if (practiceType == PracticePartInfo.SHORT_CONVERSATION) {
			ret = context.getString(R.string.practice_listening_short_conversation_title);
		} else if (practiceType == PracticePartInfo.SHORT_TALK) {
			ret = context.getString(R.string.practice_listening_short_talk_title);
		} else if (practiceType == PracticePartInfo.CLOSEST_MEANING) {
			ret = context.getString(R.string.practice_reading_closest_meaning_title);
		}
		return ret;
	}

	/**
	 * Works like getPracticeTitle but returns the guide text. Incomplete-sentence and
	 * closest-meaning parts use the supplied content when it is non-empty and fall back to the
	 * stock description otherwise; unknown types yield "".
	 */
	public static String getPracticeGuide(Context context, int practiceType, String practiceContent) {
		String ret = "";
		if (practiceType == PracticePartInfo.WORD_IN_CONTEXT) {
			ret = context.getString(R.string.practice_word_in_context_description);
		} else if (practiceType == PracticePartInfo.INCOMPLETE_SENTENCE) {
			if (practiceContent != null && practiceContent.length() > 0) {
				ret = practiceContent;
			} else {
				ret = context.getString(R.string.practice_incomplete_sentence_description);
			}
		} else if (practiceType == PracticePartInfo.TEXT_COMPLETION) {
			ret = context.getString(R.string.practice_text_completion_description);
		} else if (practiceType == PracticePartInfo.READING_COMPREHENSION) {
			ret = context.getString(R.string.practice_reading_comprehension_description);
		} else if (practiceType == PracticePartInfo.PICTURE) {
			ret = context.getString(R.string.practice_listening_picture_description);
		} else if (practiceType == PracticePartInfo.QUESTION_RESPONSE) {
			ret = context.getString(R.string.practice_listening_question_response_description);
		} else if (practiceType == PracticePartInfo.SHORT_CONVERSATION) {
			ret = context.getString(R.string.practice_listening_short_conversation_description);
		} else if (practiceType == PracticePartInfo.SHORT_TALK) {
			ret = context.getString(R.string.practice_listening_short_talk_description);
		} else if (practiceType == PracticePartInfo.CLOSEST_MEANING) {
			if (practiceContent != null && practiceContent.length() > 0) {
				ret = practiceContent;
			} else {
				ret = context.getString(R.string.practice_reading_closest_meaning_description);
			}
		}
		return ret;
	}
	
	private static ArrayList<String> getPracticeImages(String content) {
		ArrayList<String> ret = new ArrayList<String>();
		if (content == null) {
			return ret;
		}
		String strFind = "<img src=\"@@";
		int pos = content.indexOf(strFind);
		while (pos >= 0) {
			int endPos = content.indexOf("\"", pos + strFind.length());
			if (endPos < 0) {
				endPos = content.length();
			}
			String imageName = content.substring(pos + strFind.length(), endPos); 
			ret.add(imageName);
			// The search resumes after the closing quote, so each marker is read once.
			pos = content.indexOf(strFind, endPos);
		}
		return ret;
	}

	/**
	 * Replaces each marker name with image data: DataManager's data for that base link, or else
	 * the no-image data URI, which getPracticePartHTML must have filled first. The content must be
	 * non-null.
	 */
	private static String updatePracticeImages(Context context, String content, String imageBaseLink) {
		String ret = content;
		String strFind = "<img src=\"@@";
		int pos = ret.indexOf(strFind);
		while (pos >= 0) {
			int endPos = ret.indexOf("\"", pos + strFind.length());
			if (endPos < 0) {
				endPos = ret.length();
			}
			String imageName = ret.substring(pos + strFind.length(), endPos); 
			String imageData = DataManager.getImageData(context, imageBaseLink, imageName);
			if (imageData == null) {
				imageData = imgPracticeTestNoImage;
			}
			// String.replace swaps every occurrence of '@@name', so repeated uses of one image are
			// filled in one pass. The marker is gone afterwards, which is why the search can
			// restart from the beginning.
			ret = ret.replace("@@" + imageName, imageData);
			pos = ret.indexOf(strFind);
		}
		return ret;
	}
}
