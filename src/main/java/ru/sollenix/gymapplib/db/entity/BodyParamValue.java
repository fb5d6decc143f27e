/*
 * Holds one reading of a body parameter: the parameter's id, the date it was taken and its number.
 * The constructor sets all four fields and there are no setters.
 */
package ru.sollenix.gymapplib.db.entity;

import java.util.Date;

/**
 * A measured value of a body parameter on a date.
 */
public class BodyParamValue {

    private Long id;
    /**
     * Refers to BodyParam.getId. Both ids are boxed Long, so code matching them must compare with
     * equals, as findValueOfDay in the body parameter dialog does.
     */
    private Long body_param_id;
    private Date create_date;
    private Double value;

    public BodyParamValue(Long id, Long body_param_id, Date create_date, Double value) {
        this.id = id;
        this.body_param_id = body_param_id;
        this.create_date = create_date;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public Long getBody_param_id() {
        return body_param_id;
    }

    public Date getCreate_date() {
        return create_date;
    }

    public Double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "BodyParamValue{id=" + id + ", body_param_id=" + body_param_id + ", create_date=" + create_date
                + ", value=" + value + "}";
    }
}
