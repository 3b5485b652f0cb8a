package com.selvivo.models;

/**
 * A gene (music style) of the gene radio. type 1 = liked, 2 = not liked, 3 = liked but not yet
 * confirmed (stored only); 0 until set.
 */
public class GeneInfo {
    private String geneId;
    private String geneName;
    private int type;

    public GeneInfo() {
    }

    public GeneInfo(String geneId, String geneName, int type) {
        this.geneId = geneId;
        this.geneName = geneName;
        this.type = type;
    }

    public String getGeneId() {
        return geneId;
    }

    public void setGeneId(String geneId) {
        this.geneId = geneId;
    }

    public String getGeneName() {
        return geneName;
    }

    public void setGeneName(String geneName) {
        this.geneName = geneName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
