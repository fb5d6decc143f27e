/*
 * Keeps the set of unlocked programs in the private "preferences" SharedPreferences file, stored
 * as a single JSON array string under UNLOCKED_PROGRAMS and converted with Gson. Every read goes
 * through getUnlockedPrograms, which parses the whole stored list again. The lookups match
 * programs by id only. saveUnlockedProgram reads the list once, checks it with the list-taking
 * overload, appends the program and rewrites the whole array. Nothing is cached in memory, so each
 * check reads the current stored value.
 */
package ru.sollenix.guide.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.entity.program.UnlockedProgram;
import ru.sollenix.gymapplib.utils.Log;

public class SettingService {

    /**
     * Built eagerly in the static initializer, so AndroidApplication.getInstance() must already be
     * available when this class is first loaded.
     */
    private static SettingService INSTANCE = new SettingService();
    public static final String  UNLOCKED_PROGRAMS   = "unlocked_program_keys";
    private SharedPreferences prefs;
    private String TAG = getClass().getName();

    public static SettingService getInstance(){
        return INSTANCE;
    }

    public SettingService(){
        prefs = AndroidApplication.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }


    public boolean isProgramUnlockedById(UnlockedProgram program){
        ArrayList<UnlockedProgram> unlockedPrograms = getUnlockedPrograms();
        for (int i = 0; i < unlockedPrograms.size(); i++) {
            // Programs are equal here when their ids match; other fields are ignored.
            if (unlockedPrograms.get(i).id == program.id){
                Log.d(TAG, "program unlocked");
                return true;
            }
        }
        return false;
    }

    public boolean isProgramUnlockedById(long program_id){
        Log.d(TAG, "isProgramUnlockedById: checking program id = " + program_id);
        ArrayList<UnlockedProgram> unlockedPrograms = getUnlockedPrograms();
        for (int i = 0; i < unlockedPrograms.size(); i++) {
            if (unlockedPrograms.get(i).id == program_id){
                Log.d(TAG, "program unlocked");
                return true;
            }
        }
        return false;
    }

    /**
     * Checks a list the caller already loaded, so saveUnlockedProgram does not parse preferences
     * twice.
     */
    public boolean isProgramUnlockedById(UnlockedProgram program, ArrayList<UnlockedProgram> unlockedPrograms){
        Log.d(TAG, "isProgramUnlockedById: checking program id = " + program.id);
        for (int i = 0; i < unlockedPrograms.size(); i++) {
            if (unlockedPrograms.get(i).id == program.id){
                Log.d(TAG, "program unlocked");
                return true;
            }
        }
        return false;
    }



    public void saveUnlockedProgram(UnlockedProgram unlockedProgram){
        ArrayList<UnlockedProgram> unlockedPrograms = getUnlockedPrograms();
        // Duplicates by id are skipped: with [{id:3}] stored, saving id 3 writes nothing, while
        // saving id 5 stores [3,5].
        if  (!isProgramUnlockedById(unlockedProgram, unlockedPrograms)) {
            unlockedPrograms.add(unlockedProgram);
            Gson gson = new GsonBuilder().create();
            String unlockedProgramsStr = gson.toJson(unlockedPrograms);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following getUnlockedPrograms already sees the new entry.
            prefs.edit().putString(UNLOCKED_PROGRAMS, unlockedProgramsStr).apply();
            Log.d(TAG, unlockedProgramsStr);
        }
    }

    public ArrayList<UnlockedProgram> getUnlockedPrograms(){
        Type collectionType = new TypeToken<ArrayList<UnlockedProgram>>() {}.getType();
        String unlockedProgramsStr = prefs.getString(UNLOCKED_PROGRAMS, null);
        // When the key was never written, the method returns this empty list and never null.
        ArrayList<UnlockedProgram> unlockedPrograms = new ArrayList<UnlockedProgram>();
        if (unlockedProgramsStr != null) {
            Gson gson = new GsonBuilder().create();
            unlockedPrograms = gson.fromJson(unlockedProgramsStr, collectionType);
        }
        return unlockedPrograms;
    }
}
