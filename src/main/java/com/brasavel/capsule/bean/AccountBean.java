package com.brasavel.capsule.bean;

/**
 * A row of account_table: the account fields of User.
 */
public class AccountBean extends User {
}
