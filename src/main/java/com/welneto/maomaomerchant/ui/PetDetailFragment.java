/*
 * Shows a pet's details read-only. newInstance stores the PetVO as a Serializable argument,
 * onCreate reads it back, and onCreateView copies each property into its text view. The size
 * becomes a label from a string array, and both dates are reformatted to year-month-day.
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.LoggingFragment;
import com.welneto.maomaomerchant.model.PetVO;
import com.welneto.maomaomerchant.util.DateUtil;

import java.util.Arrays;
import java.util.List;

public class PetDetailFragment extends LoggingFragment {

    private PetVO pet;

    public static PetDetailFragment newInstance(PetVO pet) {
        PetDetailFragment fragment = new PetDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("pet_vo", pet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pet = (PetVO) getArguments().getSerializable("pet_vo");
        } else {
            // Without arguments, a data error toast is shown and the back stack is popped.
            Toast.makeText(activity, R.string.data_error, Toast.LENGTH_SHORT).show();
            activity.getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_pet_detail, container, false);
        TextView txtViewPetType = (TextView) rootView.findViewById(R.id.txtview_pet_type);
        txtViewPetType.setText(pet.getType().getDesc());
        TextView txtViewPetBreed = (TextView) rootView.findViewById(R.id.txtview_pet_breed);
        txtViewPetBreed.setText(pet.getBreed().getDesc());
        TextView txtViewPetSize = (TextView) rootView.findViewById(R.id.txtview_pet_size);
        List<String> petSize = Arrays.asList(getResources().getStringArray(R.array.pet_size_category));
        // The modulo keeps the index inside the array; with a 3-entry array, size 4 would show
        // entry 1.
        txtViewPetSize.setText(petSize.get(pet.getSize() % petSize.size()));
        TextView txtViewPetNickname  = (TextView) rootView.findViewById(R.id.txtview_pet_nick_name);
        txtViewPetNickname .setText(pet.getNickname());
        TextView txtViewPetWeight  = (TextView) rootView.findViewById(R.id.txtview_pet_weight);
        // Concatenating with an empty string gives setText a CharSequence rather than a number.
        txtViewPetWeight .setText(pet.getWeight() + "");
        TextView txtViewPetAdoptedDt   = (TextView) rootView.findViewById(R.id.txtview_pet_adopted_dt);
        // The stored value is parsed as a date-time and printed with only its year-month-day part.
        txtViewPetAdoptedDt.setText(DateUtil.formatDate(DateUtil.parseDateTime(pet.getAdoptedDate()), "yyyy-MM-dd"));
        TextView txtViewPetBirthday  = (TextView) rootView.findViewById(R.id.txtview_pet_birthday);
        txtViewPetBirthday.setText(DateUtil.formatDate(DateUtil.parseDateTime(pet.getBirthday()), "yyyy-MM-dd"));
        return rootView;
    }

}
