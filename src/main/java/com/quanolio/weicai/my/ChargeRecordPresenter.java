/*
 * Supplies charge records to a ChargeRecordView: loadRecords pushes a whole list and addRecord
 * forwards a single record. Nothing is stored, and each call goes straight to the view given in
 * the constructor.
 */
package com.quanolio.weicai.my;

import com.quanolio.weicai.model.ChargeRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class ChargeRecordPresenter {

    interface ChargeRecordView{

        void showRecord(ChargeRecordInfo record);

        void showRecords(List<ChargeRecordInfo> records);
    }

    private final ChargeRecordView view;

    public ChargeRecordPresenter(ChargeRecordView view) {
        this.view = view;
    }


    // Shows four sample records of 1000 gold each
    public void loadRecords(){
        List<ChargeRecordInfo> list = new ArrayList<>();
        for (int i = 0;i< 4;i++){
            ChargeRecordInfo info = new ChargeRecordInfo();
            // Only gold is set, so every other field of the record keeps its default.
            info.gold = 1000;
            list.add(info);
        }
        view.showRecords(list);
    }

    public void addRecord(ChargeRecordInfo record){
        view.showRecord(record);
    }
}
