/*
 * Fetches the gallery list once, when the screen is created, and shows it in a three-column grid.
 * getModels builds the parameters from the cached user id and the app's version string and points
 * the shared RetrofitManagers singleton at its base URL. It then subscribes through a fresh
 * RxManager. The success callback makes the adapter from the returned list and sends taps to the
 * detail screen.
 */
package com.draravex.ciyuanlj.actmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.adapter.HuihuaModelAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.bean.HuihuaModel;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AI drawing gallery: the server's works (get_hualang); a tap opens HuaLangDetailsActivity with that work.
 */
public class AiModelActivity extends BaseActivity {
    private Activity activity;
    RecyclerView modelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_model);
        activity = this;
        modelView = findViewById(R.id.model_rv);
        modelView.setLayoutManager(new GridLayoutManager(activity, 3));
        getModels();
    }

    private void getModels() {
        Map<String, String> maps = new HashMap<>();
        maps.put("id_user", SharePManager.getCachedUserid());
        maps.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // The base URL lives on the shared singleton, and OldYoungActivity points the same
        // instance at other hosts, so each request sets its own address just before it is built.
        instance.setHEADER_URL("https://server.example/lvjing_ciyuan/");
        rxManager.addObserver(instance.doRequest(instance.getRequestService().getHuaModel(maps),
                new RxObserverListener<List<HuihuaModel>>() {
                    @Override
                    public void onSuccess(List<HuihuaModel> models) {
                        HuihuaModelAdapter adapter = new HuihuaModelAdapter(activity, models);
                        adapter.setOnItemClick(position -> {
                            Intent intent = new Intent(activity, HuaLangDetailsActivity.class);
                            // The tapped position indexes the same list that was handed to the
                            // adapter, so the bean passed on comes from that reply.
                            intent.putExtra("model_bean", models.get(position));
                            startActivity(intent);
                        });
                        modelView.setAdapter(adapter);
                    }

                    @Override
                    public void onStatus(ErrorBean e) {
                    }
                }));
    }
}
