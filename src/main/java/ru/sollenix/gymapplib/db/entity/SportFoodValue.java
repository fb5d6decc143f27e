/*
 * Every field except updateTime is fixed at construction. setUpdateTime is the only mutator, so
 * editing an intake changes just that stamp on this object.
 */
package ru.sollenix.gymapplib.db.entity;

import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.food.ValueData;

/**
 * A sport food intake on a date with its values. A null update time is stored as 0.
 */
public class SportFoodValue {

    private Long id;
    /**
     * The constructor keeps the caller's list itself, not a copy, so later changes to that list
     * show through getValues and toString.
     */
    private List<ValueData> values;
    /**
     * Boxed, so a new intake can carry null here until setUpdateTime gives it a value.
     */
    private Long updateTime;
    private Long sportFoodId;
    private Date createDate;

    public SportFoodValue(Long id, List<ValueData> values, Long updateTime, Long sportFoodId, Date createDate) {
        this.id = id;
        this.values = values;
        this.updateTime = updateTime;
        this.sportFoodId = sportFoodId;
        this.createDate = createDate;
    }

    public Long getId() {
        return id;
    }

    public List<ValueData> getValues() {
        return values;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getSportFoodId() {
        return sportFoodId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    @Override
    public String toString() {
        return "SportFoodValue{id=" + id + ", sportFoodId=" + sportFoodId + ", createDate=" + createDate
                + ", values=" + values + "}";
    }
}
