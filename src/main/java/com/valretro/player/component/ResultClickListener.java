/*
 * Handles a tap on a language row in the subtitle search screen. It reads the keyword, derives a
 * language code, and runs a subtitle search on the activity through SearchRunnable. Results come
 * back through ResultListConsumer to showResults, which opens SubtitleDownloadActivity. The chosen
 * SubtitleUri returns through UriConsumer, and finishWithUri sets it as this screen's result and
 * closes it. The static methods are entry points that let those helper classes reach the private
 * steps.
 */
package com.valretro.player.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.host.bridge.BridgeRegistry;
import subtitle.SubtitleDownloader;

class ResultClickListener extends JListView.OnListClickListener {
	final SubtitleSearchActivity searchActivity;

	ResultClickListener(SubtitleSearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	public static void onUriReady(ResultClickListener listener, SubtitleDownloadActivity.SubtitleUri subtitleUri) {
		listener.finishWithUri(subtitleUri);
	}

	public static void runSearch(ResultClickListener listener, String keyword, String languageCode) {
		listener.searchSubtitles(keyword, languageCode);
	}

	public static void onResultsReady(ResultClickListener listener, List resultList) {
		listener.showResults(resultList);
	}

	private void finishWithUri(SubtitleDownloadActivity.SubtitleUri subtitleUri) {
		Intent resultIntent = new Intent();
		// Uses the same "subtitleUri" key that pickSelection's parseResult reads.
		resultIntent.putExtra("subtitleUri", subtitleUri);
		this.searchActivity.getActivity().setResult(Activity.RESULT_OK, resultIntent);
		this.searchActivity.finish();
	}

	private void showResults(List resultList) {
		SubtitleDownloadActivity.pickSubtitle(
				this.searchActivity.getActivity(),
				resultList,
				new UriConsumer(this)
		);
	}

	private void searchSubtitles(String keyword, String languageCode) {
		SubtitleDownloader.search(
				this.searchActivity.getActivity(),
				true,
				keyword,
				languageCode,
				new ResultListConsumer(this)
		);
	}

	@Override
	public void onItemClick(View view, JSONObject rowData, int position) {
		String keyword = SubtitleSearchActivity.getKeywordInput(this.searchActivity).getText().toString().trim();
		String selectedText = rowData.getString("text");
		// the first three letters of the chosen language name serve as the search language code
		String languageCode = selectedText.toLowerCase().substring(0, 3);
		// An empty or whitespace-only keyword stops the search with a toast.
		if (StringUtils.isEmpty(keyword)) {
			Toast.makeText(this.searchActivity.getActivity(), "keyword is null", Toast.LENGTH_SHORT).show();
			return;
		}

		BridgeRegistry.runOnActivity(this.searchActivity.getActivity(), new SearchRunnable(this, keyword, languageCode));
	}
}
