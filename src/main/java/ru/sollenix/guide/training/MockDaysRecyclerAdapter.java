/*
 * Shows a catalog program's days as read-only small cards. A card has no drag handle or menu icon,
 * only a tap that hands the program, the day list and the position to StartProgramCallback. A
 * day's exercises are found by scanning the program's whole exercise list for entries with that
 * day's id. A day with none gets the shaker image.
 */
package ru.sollenix.guide.training;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymguide.R;

public class MockDaysRecyclerAdapter extends RecyclerView.Adapter<MockDaysRecyclerAdapter.MyViewHolder> {

    final static int TYPE_HEADER = 0;
    final static int TYPE_CELL = 1;
    private StartProgramCallback mStartProgramCallback;
    private Context context;
    private String programDesc;
    /**
     * The constructor replaces this empty list with the caller's list, without copying it.
     */
    private List<MockProgramDay> days = new ArrayList<>();
    private MockProgramObject mockProgramObject;

    /**
     * @param days        days
     * @param programDesc program desc
     * @param context     context
     */
    public MockDaysRecyclerAdapter(MockProgramObject mockProgramObject, List<MockProgramDay> days, String programDesc, Context context) {
        this.context = context;
        this.mockProgramObject = mockProgramObject;
        this.days = days;
        this.programDesc = programDesc;
    }


    public void setStartProgramCallback(StartProgramCallback startProgramCallback) {
        this.mStartProgramCallback = startProgramCallback;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Position 0 yields TYPE_HEADER and every other position yields TYPE_CELL. Inflation and
        // binding ignore the type, so the first row is drawn like the rest.
        switch (position) {
            case 0:
                viewType = TYPE_HEADER;
                break;
            default:
                viewType = TYPE_CELL;
                break;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list passed in must not be null.
        return days.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_small, parent, false);
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindSmallCart(holder, position);
    }

    private void bindSmallCart(final MyViewHolder holder, final int position) {
        // The catalog view never offers dragging, so the handle is hidden on every bind.
        holder.dragImage.setVisibility(View.GONE);
        final MockProgramDay programDay = days.get(position);
        List<MockProgramExercise> mockProgramExerciseList = new ArrayList<>();

        // The full exercise list is scanned on every bind. longValue compares the ids by value
        // rather than by Long reference, and a null id on either side throws NullPointerException
        // when unboxed.
        for (MockProgramExercise mockProgramExercise : mockProgramObject.getMockProgramExercisesList()) {
            if (mockProgramExercise.getDayId().longValue() == programDay.getId().longValue()) {
                mockProgramExerciseList.add(mockProgramExercise);
            }
        }

        // Only the size matters. For example, for day id 5 and exercises with dayIds 5, 5 and 7,
        // two are found and the default image is set; with none, the shaker is set. Both branches
        // set an image because holders are recycled.
        if (mockProgramExerciseList.size() == 0) {
            holder.dayImage.setImageResource(R.drawable.shaker);
        } else {
            holder.dayImage.setImageResource(R.drawable.day_card_default);
        }
        holder.dayName.setText(programDay.getName());

        // A null or empty description hides the text view. Otherwise the view is made visible
        // again, since a recycled holder may have hidden it.
        if (programDay.getDescription() == null || programDay.getDescription().isEmpty()) {
            holder.dayDesc.setVisibility(View.GONE);
        } else {
            holder.dayDesc.setVisibility(View.VISIBLE);
            holder.dayDesc.setText(programDay.getDescription());
        }

        setWholeElementClickListener(holder, position);

        // The menu icon is hidden on every bind, so a card's only action is the tap.
        holder.clickImage.setVisibility(View.GONE);
    }

    private void setWholeElementClickListener(final MyViewHolder holder, final int position) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check, so setStartProgramCallback must be called before any
                // card is tapped.
                mStartProgramCallback.call(mockProgramObject, days, position);
            }
        };

        ((View) holder.dayDesc.getParent().getParent()).setOnClickListener(clickListener);
        holder.dayDesc.setOnClickListener(clickListener);
        holder.dayImage.setOnClickListener(clickListener);
    }

    interface StartProgramCallback {
        void call(MockProgramObject mockProgramObject, List<MockProgramDay> days, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView dayName;
        TextView dayDesc;
        ImageView dayImage;
        ImageView clickImage;
        ImageView dragImage;

        public MyViewHolder(View itemView, int type) {
            super(itemView);
            dayImage = (ImageView) itemView.findViewById(R.id.dayImage);
            dayName = (TextView) itemView.findViewById(R.id.dayName);
            dayDesc = (TextView) itemView.findViewById(R.id.dayDesc);
            clickImage = (ImageView) itemView.findViewById(R.id.imageMenuClick);
            dragImage = (ImageView) itemView.findViewById(R.id.imageDragCard);
        }
    }
}
