/*
 * Shows a payment order. onCreate reads the "productInfo" bundle, binds the views and calls
 * loadOrder. loadOrder requests the order using the bundle's strategy_id, item_id and service_id,
 * type 1 and the value from TicketManager.getTicket, and passes the reply to PayOrderCallback. The
 * order field and the text views are package-visible so the callback and listeners built with this
 * activity can reach them.
 */
package com.mirevio.pad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.account.TicketManager;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.util.HttpClient;
import com.mirevio.pad.util.JsonCallback;
import com.mirevio.vo.GetPayOrderData;

public class PayActivity extends Activity {
	private static boolean debugEnabled = true;

	private Button payButton;
	private Bundle productInfo;
	GetPayOrderData.OrderData order;
	TextView productNameView;
	TextView priceView;
	TextView dateView;
	TextView statusView;
	private TextView tipView;


	private void bindViews() {
		payButton = (Button) findViewById(R.id.channel_pay);
		productNameView = (TextView) findViewById(R.id.product_name);
		priceView = (TextView) findViewById(R.id.product_price);
		dateView = (TextView) findViewById(R.id.product_deadline);
		statusView = (TextView) findViewById(R.id.product_status);
		tipView = (TextView) findViewById(R.id.channel_tip);
	}

	/**
	 * productInfo must be non-null. A key missing from the bundle is sent as 0, because
	 * Bundle.getInt defaults to 0.
	 */
	private void loadOrder() {
		payButton.setOnClickListener(new PayClickListener(this));

		HttpClient.request("http://m.tvportal.example/ipad_New/ipad2.0/PayPriceOrder.aspx?strategy_id=" + productInfo.getInt("strategy_id") + "&item_id=" + productInfo.getInt("item_id") + "&service_id=" + productInfo.getInt("service_id") + "&type=1&ticket=" + TicketManager.getTicket(this) + AppHelper.getCommonParams(this),
				null, new JsonCallback(this, new PayOrderCallback(this), true));
		tipView.setOnClickListener(new TipClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		// bindViews must run before loadOrder, because loadOrder puts listeners on payButton and
		// tipView.
		productInfo = getIntent().getBundleExtra("productInfo");
		bindViews();
		loadOrder();
	}
}
