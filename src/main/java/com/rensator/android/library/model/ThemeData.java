package com.rensator.android.library.model;

import io.objectbox.annotation.Entity;

import java.util.Date;

/**
 * Persisted entity: the colours and logo of a company theme. ThemeData_ lists its stored
 * properties and ThemeDataCursor writes them.
 */
@Entity
public class ThemeData extends BaseModel {

    private long id;

    private String themeId;
    private Date modified;
    private String name;
    private String topBarLogoUrl;
    private int avatarBackgroundColor;
    private int buttonColor;
    private int buttonActiveColor;
    private int linkColor;
    private int mainColor;
    private int mainActiveColor;
    private int topColor;
    private int topActiveColor;
    private int topMenuActiveColor;
    /**
     * null when the theme does not say; ThemeDataCursor then leaves the property unset.
     */
    private Boolean logoActionBarTransparency;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getThemeId() {
        return getSafeString(themeId);
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public Date getModified() {
        return getSafeDate(modified);
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getName() {
        return getSafeString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopBarLogoUrl() {
        return getSafeString(topBarLogoUrl);
    }

    public void setTopBarLogoUrl(String topBarLogoUrl) {
        this.topBarLogoUrl = topBarLogoUrl;
    }

    public int getAvatarBackgroundColor() {
        return avatarBackgroundColor;
    }

    public void setAvatarBackgroundColor(int avatarBackgroundColor) {
        this.avatarBackgroundColor = avatarBackgroundColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public int getButtonActiveColor() {
        return buttonActiveColor;
    }

    public void setButtonActiveColor(int buttonActiveColor) {
        this.buttonActiveColor = buttonActiveColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    public int getMainActiveColor() {
        return mainActiveColor;
    }

    public void setMainActiveColor(int mainActiveColor) {
        this.mainActiveColor = mainActiveColor;
    }

    public int getTopColor() {
        return topColor;
    }

    public void setTopColor(int topColor) {
        this.topColor = topColor;
    }

    public int getTopActiveColor() {
        return topActiveColor;
    }

    public void setTopActiveColor(int topActiveColor) {
        this.topActiveColor = topActiveColor;
    }

    public int getTopMenuActiveColor() {
        return topMenuActiveColor;
    }

    public void setTopMenuActiveColor(int topMenuActiveColor) {
        this.topMenuActiveColor = topMenuActiveColor;
    }

    public Boolean getLogoActionBarTransparency() {
        return logoActionBarTransparency;
    }

    public void setLogoActionBarTransparency(Boolean logoActionBarTransparency) {
        this.logoActionBarTransparency = logoActionBarTransparency;
    }
}
