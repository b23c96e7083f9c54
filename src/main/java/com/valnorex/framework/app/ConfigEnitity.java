/*
 * Serializable bundle of configuration that UserSession stores and reads under its config key: a
 * list of NodeEnitity entries, a list of PayEntity entries and three page strings. Both lists
 * start empty, so their getters return a non-null list unless a setter has stored null.
 */
package com.valnorex.framework.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigEnitity implements Serializable {

    private List<NodeEnitity> node_list = new ArrayList<>();
    private List<PayEntity>   pay_config = new ArrayList<>();

    private String problem_page;

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getHome_page() {
        return home_page;
    }

    public void setHome_page(String home_page) {
        this.home_page = home_page;
    }

    private String agreement;
    private String home_page;

    public String getProblem_page() {
        return problem_page;
    }

    public void setProblem_page(String problem_page) {
        this.problem_page = problem_page;
    }

    /**
     * Both list getters return the held list itself, so any change made through the returned list
     * alters this object.
     */
    public List<NodeEnitity> getNode_list() {
        return node_list;
    }

    public List<PayEntity> getPay_config() {
        return pay_config;
    }

    public void setNode_list(List<NodeEnitity> node_list) {
        this.node_list = node_list;
    }

    public void setPay_config(List<PayEntity> pay_config) {
        this.pay_config = pay_config;
    }
}
