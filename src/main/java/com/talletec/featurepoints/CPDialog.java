/*
 * Full-screen translucent dialog that loads a page in a WebView and, when the user taps the close
 * image, sends the hosting HomeActivity to a completion URL. Both URLs are cut out of the string
 * given to the constructor. onCreate must parse them before it builds the WebView, which loads
 * urlToOpen straight away. The close image stays invisible until the WebView client reports a
 * finished page, and a load error dismisses the dialog. The context must be a HomeActivity,
 * because the constructor casts it.
 */
package com.talletec.featurepoints;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletec.featurepoints.ui.home.HomeActivity;

import java.net.URLDecoder;

public class CPDialog extends Dialog {

	private String url;
	private String urlToOpen;
	private String completedUrl;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private FrameLayout mContent;
	private ImageView mCrossImage;	
	private HomeActivity view;
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	public CPDialog(Context context, String url2) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.view  = (HomeActivity) context;
		this.url = url2;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because setUpWebView reads the urlToOpen that parts sets.
        parts(url);
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());  
        createCrossImage();
        // The web view container is padded by half the close image's intrinsic width on every
        // side. The image is added to the frame after the container, so it is drawn above the
        // page.
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
        setUpWebView(crossWidth/2);
        
        float density = getContext().getResources().getDisplayMetrics().density;
		// Close image size in pixels by screen density. Densities 0.75, 1.0 and 1.5 get their own
		// sizes, and any other density, for example 2.0, keeps 58 by 59; the comparisons are exact
		// float matches.
		int wid= 58, hei=59;
		if(density == 0.75){wid= 21; hei=21;}
		else if(density == 1.0){wid= 29; hei=29;}
		else if(density == 1.5){wid= 43; hei=43;}
		mContent.addView(mCrossImage, new ViewGroup.LayoutParams(wid, hei ));
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }
    
    private void parts(String url){
    	String toopenURl= null;
    	String completeURl=null ;
    		toopenURl = url.substring(url.indexOf("urlToOpen=") + 10, url.lastIndexOf("&completedURL="));
    		toopenURl = URLDecoder.decode(toopenURl);
    		completeURl = url.substring(url.lastIndexOf("&completedURL=") + 14);
    		completeURl = URLDecoder.decode(completeURl);
    		this.urlToOpen = toopenURl.trim();
    		this.completedUrl=completeURl;
    }
    
    private void regirectTo(){
    	if(completedUrl.trim().length()>8){
    		view.redirectTo(completedUrl);
    	}
    }
    
    
    private void createCrossImage() {
    	    	// Redirect to the completed URL and dismiss the dialog when user click on the 'x'
    	mCrossImage = new ImageView(getContext());
    	
    	mCrossImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The redirect runs before dismiss, so HomeActivity gets the URL even though the
                // dialog closes right after.
                regirectTo();
            	CPDialog.this.dismiss();
            }
        });
        Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.__close__);
        mCrossImage.setImageDrawable(crossDrawable);
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    private void setUpWebView(int margin) {    	
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setLayoutParams(FILL);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new CPWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is turned on only when urlToOpen contains the lowercase text "twitter"
        // anywhere in it.
        if(urlToOpen.contains("twitter"))
            mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl(this.urlToOpen);
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.setBackgroundColor(Color.TRANSPARENT);
        mContent.addView(webViewContainer);
    }

    
	private class CPWebViewClient extends WebViewClient {
		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("AMinnerReceive", description);
            // A page error closes the whole dialog without redirecting to the completion URL.
            CPDialog.this.dismiss();
        }
               
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Called on each page start, redirects included, so the spinner can show and hide
            // several times during one visit.
            mSpinner.show();
            
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
            mWebView.refreshDrawableState();
            // The close control appears after the first finished page and stays visible from then
            // on.
            mCrossImage.setVisibility(View.VISIBLE);
            
        }
    }

    @Override
    public void onBackPressed(){

        // If the WebView can go back, do that; otherwise, close the dialog.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            super.onBackPressed();
        }

    }

}
