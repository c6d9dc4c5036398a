package com.uservoice.uservoicesdk.bean;

/**
 * An article's topic (its catalog for knowledge-base articles), or a suggestion's topic with its
 * forum.
 */
public class Topic {

    private String name;
    private Forum forum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Forum getForum() {
        return forum;
    }

    /**
     * A suggestion category of a forum.
     */
    public static class Category {

        private int id;

        public int getId() {
            return id;
        }
    }
}
