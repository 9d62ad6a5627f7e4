/*
 * Keeps per-host CSS selectors in t_dom_block; addDomBlock skips empty or already stored pairs,
 * and the list is read newest first and edited or deleted by id.
 */
package com.ralrelor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import app.util.LockedDatabase;

/**
 * A CSS selector whose elements are hidden on the pages of one host.
 */
@Table(name = "t_dom_block")
public final class DomBlock extends Model {
    @Column(name = "host")
    public String host;
    @Column(name = "selector")
    public String selector;
    @Column(name = "createTime")
    public long createTime;

    /**
     * An empty selector, or one the host already has, is not added again.
     */
    public static void addDomBlock(String host, String selector) {
        if (StringUtils.isEmpty(selector)) {
            return;
        }
        // An exact string match on host and selector, so selectors that differ only in spacing or
        // case are both kept.
        if (LockedDatabase.selectOne(new Select().from(DomBlock.class)
                .where("host=? AND selector=?", host, selector)) != null) {
            return;
        }
        DomBlock block = new DomBlock();
        block.host = host;
        block.selector = selector;
        block.createTime = System.currentTimeMillis();
        LockedDatabase.saveWithLock(block);
    }

    /**
     * Newest first.
     */
    public static List<DomBlock> getDomBlockList(String host) {
        // id breaks ties between rows saved in the same millisecond.
        return LockedDatabase.selectList(new Select().from(DomBlock.class).where("host=?", host)
                .orderBy("createTime desc, id desc"));
    }

    public static void updateSelector(long id, String selector) {
        // Writes the selector as given; the empty and duplicate checks of addDomBlock are not
        // applied here.
        LockedDatabase.updateSync(new Update(DomBlock.class).set("selector=?", selector).where("id=?", id));
    }

    public static void deleteDomBlock(long id) {
        LockedDatabase.deleteWithLock(new Delete().from(DomBlock.class).where("id=?", id));
    }
}
