/*
 * Shows call-log entries as cards with an optional photo, the name, the number, the average call
 * time and a phrase for how often the contact is called. onCreateViewHolder inflates a card and
 * caches its views in a ContactViewHolder. onBindViewHolder attaches a long-click listener that
 * only logs, then initilizeContactViewHolder fills the card from the CallLogModel at that
 * position. The list is read directly on every count and bind, so it belongs to the caller.
 */
package asd.learned.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import asd.main.R;
import asd.what_to_learn.model.CallLogModel;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {




    private Context mContext;
    private List<CallLogModel> callLogModelList;
    Intent launchIntent = null;

    /**
     * Looks up each view once per inflated card, so binding only sets values.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {


        private ImageView contactImage;
        private TextView contactName;
        private TextView freqDayAndTime;
        private TextView contactNumber;
        private TextView callingFreq;
        private CardView contactCardView;

        public ContactViewHolder(View view) {
            super(view);

            contactImage = (ImageView) view.findViewById(R.id.photo);
            contactName = (TextView) view.findViewById(R.id.name);
            contactNumber = (TextView) view.findViewById(R.id.number);
            freqDayAndTime = (TextView) view.findViewById(R.id.freqDayAndTime);
            callingFreq = (TextView) view.findViewById(R.id.callingFreq);
            contactCardView = (CardView) view.findViewById(R.id.card_view);



        }
    }



    public ContactListAdapter(Context mContext,List<CallLogModel> callLogModelList ) {
        this.mContext = mContext;
        this.callLogModelList = callLogModelList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {




        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_bar_item, parent, false);
        return new ContactViewHolder(itemView);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;


        // Returning false leaves the long click unconsumed, so it can still be handled further up;
        // the listener only writes a debug log line.
        contactViewHolder.contactCardView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                Log.d("mr_log","ContactListAdapter:onBindViewHolder:setOnLongClickListener()");
                return false;
            }
        });


            initilizeContactViewHolder(contactViewHolder, position);


    }



    @Override
    public int getItemCount() {
        // Reads the caller's list size directly. Any change the caller makes to the list is shown
        // only after the adapter is notified.
        return callLogModelList.size() ;
    }



    public void initilizeContactViewHolder(ContactViewHolder contactHolder, int position ) {


        final CallLogModel item = callLogModelList.get(position);

        try {
            // The photo is hidden first, so a recycled card never shows the previous contact's
            // photo when this contact's image fails to parse or load.
            contactHolder.contactImage.setVisibility(View.GONE);
            // Any exception from parsing or loading the photo is swallowed here. The photo then
            // stays hidden, and the remaining fields are still filled.
            try{
                Uri imageUri = Uri.parse(item.getPhotoId());
                if(imageUri!=null) {
                    contactHolder.contactImage.setImageURI(imageUri);
                    contactHolder.contactImage.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.getMessage();
            }
            contactHolder.contactName.setText(item.getName());
            contactHolder.contactNumber.setText(item.getNumber());
            contactHolder.freqDayAndTime.setText(item.getAvgCallTime());

            String freqDay = "";
            int freq = item.getCallingFrequency();

            String th = "";

            // Picks the ordinal suffix: 2 gives "nd", 3 gives "rd", and any other value except 1
            // gives "th". For example, a frequency of 2 becomes "Every 2nd Day", and 5 becomes
            // "Every 5th Day".
            switch(freq){
                case 1:
                    th = "";
                    break;
                case 2:
                    th = "nd";
                    break;
                case 3:
                    th= "rd";
                    break;
                default:
                    th= "th";



            }
            // A frequency of 1 bypasses the suffix and reads "Daily".
            if(freq==1){
                freqDay="Daily";
            }else{
                freqDay="Every "+item.getCallingFrequency()+th+" Day";
            }

            contactHolder.callingFreq.setText(freqDay);

            // The card is made visible only after every field is set. An exception earlier in the
            // method leaves its visibility unchanged.
            contactHolder.contactCardView.setVisibility(View.VISIBLE);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * There is a single view type, so every holder is a ContactViewHolder, and the cast in
     * onBindViewHolder matches that.
     */
    @Override
    public int getItemViewType(int position) {

        return 0;
    }


}
