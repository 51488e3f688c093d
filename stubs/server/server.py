#!/usr/bin/env python3
"""Stand-in for the app's backend server.

Python 3 standard library only. Start:  python3 stubs/server/server.py --port 8080
(--port 0 picks a free port; the first line on stdout is then "PORT <n>").  SMS codes are printed on
stdout as "SMS <phone> <code>".  Nothing else goes to stdout; --verbose logs requests to stderr.

App settings (each ends in "/", paths are appended without a separator):
    WebUrl    = http://127.0.0.1:8080/     JSON acts under apptools/*.aspx, payment notify, pages
    WebMUrl   = http://127.0.0.1:8080/     sign/SignList.aspx, sign/appwelfarestatement.aspx, book/... share pages
    WebImgUrl = http://127.0.0.1:8080/     upload/book/<bid>/smlcover.jpg|bigcover.jpg, upload/user/<uid>.jpg
Absolute URLs in replies (covers, avatars) are built from the request's Host header.

State lives in memory, seeded from seed.json beside this file (--seed for another file); nothing persists.
The request signature "g" is ignored.  Coins are credited only by the payment notify
(POST payment/xzweixinreturn.aspx  mhtOrderNo=sc<order id>[&tradeStatus=A001]).
The update check (az.aspx act=ver) is an act of the app's own: it answers the "version" record of the seed.
"""
import argparse
import datetime as dt
import hashlib
import json
import os
import random
import re
import secrets
import sys
import threading
from collections import Counter
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
COVER = open(os.path.join(HERE, 'cover.jpg'), 'rb').read()

MSG = {1: '来源错误', 2: '请先登录', 3: '余额不足，请充值', 6: '余额不足', 7: '密码不正确', 8: '用户不存在',
       9: '已被使用', 10: '安装码错误', 11: '章节不存在', 12: '用户被停用', 13: '验证码发送失败', 14: '验证码错误',
       15: '该验证码已过期，请重新获取验证码', 16: '用户已绑定手机号，不能重复绑定', 17: '手机号码格式错误',
       18: '无支付类型', 19: '您已被禁言', 20: '您已赞过', 24: '密码格式错误', 27: '手机号码已绑定', 31: '无权领取',
       33: '暂不能发表反馈', 34: '参数错误', 35: '后续没有需要订阅的章节', 36: '已领取', 51: '注销申请审核中',
       101: '无数据', 200: '操作成功'}
PHONE_RE = re.compile(r'^1\d{10}$')
PASS_RE = re.compile(r'(((?=.*[A-Z])|(?=.*[a-z]))(?=.*[0-9])|((?=.*[A-Z])(?=.*[a-z])))[a-zA-Z0-9]{6,20}$')
CODE_TTL = dt.timedelta(minutes=10)
REWARDS = {10: (100, '首次登录奖励'), 11: (100, '首充奖励'), 5: (50, '七日签到奖励'), 3: (5, '每日分享奖励')}
PAY_NAMES = {1: '支付宝', 4: '微信支付'}
LOG_PERIODS = ['最近订阅', '2个月之前']
UFROM = {'loginqq': 1, 'loginwx': 2, 'loginwb': 3}
PAGE = 20  # rows per page the app assumes for book lists


class Fail(Exception):
    """Ends an act with a ZheStatus-shaped reply."""
    def __init__(self, code, remark='', obj=0):
        super().__init__(code)
        self.code, self.remark, self.obj = code, remark, obj


def status(code=200, remark='', obj=0):
    return {'errStatus': code, 'errRemark': remark or MSG.get(code, ''), 'objCode': obj}


def md5hex(s):
    """CFun.MD5: lowercase hex of MD5 over UTF-8 bytes, leading zeros dropped (BigInteger.toString(16))."""
    return format(int(hashlib.md5(s.encode('utf-8')).hexdigest(), 16), 'x')


def now():
    return dt.datetime.now()


def fmt(t, minutes=True):
    return t.strftime('%Y-%m-%d %H:%M' if minutes else '%Y-%m-%d')


def num(p, key, default=0):
    v = p.get(key, '')
    if v == '':
        return default
    try:
        return int(v)
    except ValueError:
        raise Fail(34, '参数%s错误' % key)


def paged(items, page, size):
    page, size = max(page, 1), max(min(size, 10000), 1)
    return items[(page - 1) * size: page * size]


def plain(html):
    return re.sub(r'<[^>]+>', '', html)


class Store:
    """All server state, loaded from the seed; every act reads and changes it under one lock."""

    def __init__(self, seed):
        self.lock = threading.RLock()
        self.base = 'http://127.0.0.1:8080/'
        self.pay_key = secrets.token_hex(16)          # ipaynow MD5 key handed out by paystart
        self.classes = {c['BId']: dict(c) for c in seed['classes']}
        self.books, self.chapters = {}, {}
        for b in seed['books']:
            b = dict(b)
            chs = b.pop('chapters')
            b['cids'] = [c['CId'] for c in chs]
            for c in chs:
                self.chapters[c['CId']] = dict(c, BId=b['BId'])
            self.books[b['BId']] = b
        self.editor = {int(k): v for k, v in seed['editor'].items()}
        self.hotkeys = {int(k): v for k, v in seed['hotkeys'].items()}
        self.banners = seed['banners']
        self.recharge = {int(k): v for k, v in seed['recharge'].items()}
        self.version = seed['version']
        self.users, self.by_phone, self.by_ext = {}, {}, {}
        self.sms = {}                  # (purpose, phone) -> (code, expiry)
        self.purchases, self.owned = [], set()   # owned: (uid, bid, cid); cid 0 = whole book
        self.support, self.sales = Counter(), Counter()
        self.chapter_likes, self.comment_likes = {}, set()
        self.comments, self.feedback, self.orders, self.paylog = {}, {}, {}, []
        self.claims, self.destroy, self.avatars = set(), {}, {}
        self.installs, self.starts, self.searches = {}, [], Counter()
        self.seq = Counter({'order': 1000})
        for s in seed.get('users', []):
            u = self.new_user(s.get('phone', ''), 11 if s.get('password') else 10, uid=s.get('uId'),
                              nick=s.get('niceName', ''))
            u['pw'] = md5hex(s['password']) if s.get('password') else ''
            for k in ('TotalMoney', 'TotalGiveMoney', 'SignDayTotal'):
                u[k] = s.get(k, 0)
            u['muted'], u['disabled'] = s.get('muted', False), s.get('disabled', False)
        for c in seed.get('comments', []):
            self.add_comment(c['uId'], c['bookId'], c['content'], date=c.get('date'))
        for f in seed.get('feedback', []):
            fb = self.add_feedback(f['uId'], f['Detail'], f.get('CreateDate'))
            if f.get('Confirm'):
                fb.update(Confirm=f['Confirm'], ConfirmDate=f.get('ConfirmDate', ''))

    # ---- helpers: users -------------------------------------------------------------------------
    def new_user(self, phone='', ufrom=10, uid=None, nick='', sex=1, mc=''):
        uid = uid or max(self.users, default=0) + 1
        name = phone or 'sc%d' % (50000000 + uid)
        nick = nick or '书友%d' % uid
        while any(o['niceName'] == nick for o in self.users.values()):
            nick += str(random.randint(0, 9))
        u = {'uId': uid, 'uName': name, 'niceName': nick, 'uPhone': phone, 'LogoUrl': '', 'TotalMoney': 0,
             'TotalGiveMoney': 0, 'ExpireDate': '', 'uFrom': ufrom, 'pw': '', 'sex': sex, 'mc': mc, 'ext': {},
             'muted': False, 'disabled': False, 'SignDayTotal': 0, 'signs': [], 'shelf': [], 'recharged': False}
        self.users[uid] = u
        if phone:
            self.by_phone[phone] = uid
        return u

    def user(self, p, key='u'):
        """The user named by p[key]: status 2 when none is given, 8 when unknown, 12 when disabled."""
        uid = num(p, key)
        if uid <= 0:
            raise Fail(2)
        u = self.users.get(uid)
        if not u:
            raise Fail(8)
        if u['disabled']:
            raise Fail(12)
        return u

    def annual(self, u):
        return bool(u and u['ExpireDate'] and u['ExpireDate'] >= fmt(now(), False))

    def info(self, u):
        out = {k: u[k] for k in ('uId', 'uName', 'niceName', 'uPhone', 'LogoUrl', 'TotalMoney',
                                 'TotalGiveMoney', 'uFrom')}
        out['ExpireDate'] = u['ExpireDate'] if self.annual(u) else ''
        return out

    def send_code(self, purpose, phone):
        code = '%05d' % random.randint(0, 99999)
        self.sms[(purpose, phone)] = (code, now() + CODE_TTL)
        print('SMS %s %s' % (phone, code), flush=True)

    def check_code(self, purpose, phone, code):
        have = self.sms.get((purpose, phone))
        if not have or have[1] < now():
            raise Fail(15)
        if have[0] != code:
            raise Fail(14)
        del self.sms[(purpose, phone)]

    def phone_ok(self, phone):
        if not PHONE_RE.match(phone):
            raise Fail(17)

    def debit(self, u, price):
        """Takes price from gift coins first, then paid coins; returns [(MoneyClass, amount)]."""
        if price > u['TotalMoney'] + u['TotalGiveMoney']:
            raise Fail(6)
        gift = min(u['TotalGiveMoney'], price)
        u['TotalGiveMoney'] -= gift
        u['TotalMoney'] -= price - gift
        return [(1, gift), (0, price - gift)] if gift and price - gift else [(1 if gift else 0, price)]

    def buy(self, u, b, c, price):
        """Debits and records one purchase (c None = the whole book)."""
        for cls, amount in self.debit(u, price):
            self.purchases.append({'UId': u['uId'], 'time': now(), 'CreateDate': fmt(now()), 'BookId': b['BId'],
                                   'ChapterId': c['CId'] if c else 0, 'BookMoney': amount, 'MoneyClass': cls,
                                   'BookName': b['Name'], 'ChapterName': c['CName'] if c else '全本'})
        self.owned.add((u['uId'], b['BId'], c['CId'] if c else 0))
        self.sales[b['BId']] += price

    def grant(self, u, coins, payid, payclass, gift=0, comment='', used=0):
        self.paylog.append({'uid': u['uId'], 'BookMoney': coins, 'PayDate': fmt(now()), 'Comment': comment,
                            'BookMoneyGive': gift, 'PayUsedClass': used, 'payId': payid, 'payClass': payclass})

    # ---- helpers: books -------------------------------------------------------------------------
    def cover(self, bid, big=False):
        return '%supload/book/%d/%s.jpg' % (self.base, bid, 'bigcover' if big else 'smlcover')

    def words(self, b):
        return sum(len(self.chapters[c]['Content']) for c in b['cids'])

    def flowers(self, b):
        return b.get('FlowerTotal', 0) + sum(len(self.chapter_likes.get(c, ())) for c in b['cids'])

    def row(self, b):
        """AppBookDetail."""
        return {'BId': b['BId'], 'Name': b['Name'], 'CoverSml': self.cover(b['BId']),
                'CoverBig': self.cover(b['BId'], True), 'BClass': b['BClass'], 'Author': b['Author'],
                'Introduction': b['Introduction'], 'Click': b['Click'], 'TotalChapter': len(b['cids']),
                'FreeChapter': sum(1 for c in b['cids'] if not self.chapters[c]['Vip']), 'Words': self.words(b)}

    def img(self, b, channel):
        """AppCommendImg / HotImg / HotImgFav."""
        return {'BId': b['BId'], 'Name': b['Name'], 'Author': b['Author'], 'Cover': self.cover(b['BId'], True),
                'Description': plain(b['Introduction']), 'BigClass': channel,
                'FirstChapterId': b['cids'][0] if b['cids'] else 0, 'LastChapterId': b['cids'][-1] if b['cids'] else 0}

    def text(self, b):
        """AppCommendText."""
        return {'BId': b['BId'], 'ClsName': self.classes.get(b['SClass'], self.classes.get(b['BClass'], {})).get('Name', ''),
                'Title': b['Name'], 'Author': b['Author'], 'Remark': plain(b['Introduction'])[:30]}

    def of_sex(self, sex):
        return [b for b in self.books.values() if sex not in (1, 2) or b['Sex'] == sex]

    def hot(self, b):
        return self.sales[b['BId']] + self.support[b['BId']] + self.flowers(b)

    def ranking(self, sc):
        """Ranking codes 1-3 male, 4-6 female: popular (clicks), hot (coins spent + flowers), finished."""
        kind, books = (sc - 1) % 3, self.of_sex(1 if sc <= 3 else 2)
        if kind == 1:
            return sorted(books, key=lambda b: (-self.hot(b), b['BId']))
        if kind == 2:
            books = [b for b in books if b['Status'] == 1]
        return sorted(books, key=lambda b: (-b['Click'], b['BId']))

    def chapter(self, p):
        c = self.chapters.get(num(p, 'cid'))
        bid = num(p, 'bid')
        if not c or (bid and c['BId'] != bid):
            raise Fail(11)
        return self.books[c['BId']], c

    def readable(self, u, b, c):
        return (not c['Vip'] or b['Free'] or self.annual(u) or bool(u) and (
            (u['uId'], b['BId'], c['CId']) in self.owned or (u['uId'], b['BId'], 0) in self.owned))

    def content(self, b, c):
        """AppChapterDetail: no errStatus, no UId."""
        i = b['cids'].index(c['CId'])
        return {'Id': c['CId'], 'BId': b['BId'], 'Title': c['CName'], 'Content': c['Content'], 'Vip': c['Vip'],
                'NoBooking': 1 if c['Vip'] and b['Free'] else 0, 'PreChapterId': b['cids'][i - 1] if i else 0,
                'NextChapterId': b['cids'][i + 1] if i + 1 < len(b['cids']) else 0}

    def quote(self, u, b, c, price, words):
        """AppBookingInfo: has UId."""
        return {'UId': u['uId'], 'CId': c['CId'], 'Title': c['CName'], 'Words': words, 'Price': price,
                'MoneyAvailable': u['TotalMoney'], 'MoneyGiveAvailable': u['TotalGiveMoney']}

    def add_comment(self, uid, bid, content, title='', parent=0, date=None):
        self.seq['comment'] += 1
        cm = {'id': self.seq['comment'], 'uid': uid, 'bookId': bid, 'aid': parent, 'title': title,
              'content': content, 'date': date or fmt(now())}
        self.comments[cm['id']] = cm
        return cm

    def comment_json(self, cm):
        u, b = self.users.get(cm['uid'], {}), self.books.get(cm['bookId'], {})
        return {'id': cm['id'], 'bookId': cm['bookId'], 'bookName': b.get('Name', ''), 'title': cm['title'],
                'author': u.get('niceName', ''), 'logoUrl': u.get('LogoUrl', ''), 'date': cm['date'],
                'content': cm['content'], 'AgreeTotal': sum(1 for l in self.comment_likes if l[1] == cm['id']),
                'CommentTotal': sum(1 for o in self.comments.values() if o['aid'] == cm['id'])}

    def comment_page(self, items, p):
        items = sorted(items, key=lambda c: -c['id'])
        rows = paged(items, num(p, 'page', 1), num(p, 'pagesize', 10))
        return {'totalCount': len(items), 'commentList': [self.comment_json(c) for c in rows]}

    def add_feedback(self, uid, detail, date=None):
        self.seq['feedback'] += 1
        fb = {'id': self.seq['feedback'], 'uid': uid, 'Detail': detail, 'CreateDate': date or fmt(now()),
              'Confirm': None, 'ConfirmDate': '', 'seen': False}
        self.feedback[fb['id']] = fb
        return fb

    # ================================ apptools/userutil.aspx ======================================
    def user_loginnew(self, p):
        phone, code = p.get('uname', '').strip(), p.get('ccode', '').strip()
        self.phone_ok(phone)
        owner = self.users.get(self.by_phone.get(phone))
        if owner and owner['disabled']:
            raise Fail(12)
        if not code:
            self.send_code('login', phone)
            return status(200, '验证码已发送')
        self.check_code('login', phone, code)
        if not owner:
            cur = self.users.get(num(p, 'u'))
            if cur and not cur['uPhone'] and not cur['disabled']:   # the device's account keeps its coins
                owner, cur['uPhone'] = cur, phone
                self.by_phone[phone] = cur['uId']
                if cur['uName'].startswith('sc'):
                    cur['uName'] = phone
            else:
                owner = self.new_user(phone, 10, mc=p.get('mc', ''))
        return self.info(owner)

    def user_bindmobile(self, p):
        u = self.user(p)
        phone, code = p.get('uname', '').strip(), p.get('ccode', '').strip()
        self.phone_ok(phone)
        if u['uPhone']:
            raise Fail(16)
        if phone in self.by_phone:
            raise Fail(27)
        if not code:
            self.send_code('bind', phone)
            return status(200, '验证码已发送')
        self.check_code('bind', phone, code)
        u['uPhone'] = phone
        self.by_phone[phone] = u['uId']
        return status(200, '绑定成功', u['uId'])

    def user_reguser(self, p):
        phone, pw = p.get('uphone', '').strip(), p.get('upass', '')
        self.phone_ok(phone)
        if phone in self.by_phone:
            raise Fail(9, '手机号已被注册！')
        if not PASS_RE.match(pw):
            raise Fail(24)
        u = self.new_user(phone, 11, mc=p.get('mc', ''))
        u['pw'] = md5hex(pw)
        return status(200, '注册成功', u['uId'])

    def user_getpass(self, p):
        phone, pw, code = p.get('uphone', '').strip(), p.get('upass', ''), p.get('chkcode', '').strip()
        self.phone_ok(phone)
        u = self.users.get(self.by_phone.get(phone))
        if not u:
            raise Fail(8)
        if not code:
            self.send_code('reset', phone)
            return status(200, '验证码已发送')
        if not PASS_RE.match(pw):
            raise Fail(24)
        self.check_code('reset', phone, code)
        u['pw'] = md5hex(pw)
        return status(200, '密码已重置')

    def user_loginbypass(self, p):
        name, pw = p.get('uname', '').strip(), p.get('upass', '')
        u = self.users.get(self.by_phone.get(name)) or next(
            (o for o in self.users.values() if o['uName'] == name), None)
        if not u:
            raise Fail(8)
        if u['disabled']:
            raise Fail(12)
        if not u['pw'] or u['pw'] not in (md5hex(pw), pw):   # plain text, or already CFun.MD5-hashed
            raise Fail(7)
        return self.info(u)

    def third_login(self, p, key):
        kind = p['act']
        if not key or key == '0':
            raise Fail(34, '缺少第三方账号标识')
        u = self.users.get(self.by_ext.get((kind, key)))
        if not u:
            u = self.new_user('', UFROM[kind], nick=p.get('uname', '').strip(), sex=num(p, 'sex', 1) or 1,
                              mc=p.get('mc', ''))
            u['LogoUrl'] = p.get('hurl', '')
            self.by_ext[(kind, key)] = u['uId']
        if u['disabled']:
            raise Fail(12)
        u['ext'][kind] = {k: p.get(k, '') for k in ('ccode', 'u', 'unionid', 'token', 'rtoken', 'exp', 'hurl')}
        return self.info(u)

    def user_loginwx(self, p):
        return self.third_login(p, p.get('unionid') or p.get('ccode', ''))

    def user_loginqq(self, p):
        return self.third_login(p, p['u'] if p.get('u', '0') not in ('', '0') else p.get('ccode', ''))

    user_loginwb = user_loginqq

    def user_createnew(self, p):
        u = self.new_user('', 10, sex=num(p, 'sex', 1), mc=p.get('mc', ''))
        return status(200, '创建成功', u['uId'])

    def user_userinfo(self, p):
        u = self.users.get(num(p, 'u'))
        if not u or u['disabled']:     # uId 0: the app shows itself as logged out
            return {'uId': 0, 'uName': '', 'niceName': '', 'uPhone': '', 'LogoUrl': '', 'TotalMoney': 0,
                    'TotalGiveMoney': 0, 'ExpireDate': '', 'uFrom': 10}
        return self.info(u)

    def user_updatenicename(self, p):
        u, n = self.user(p), p.get('n', '').strip()
        if not n or len(n) > 20:
            raise Fail(34, '昵称不能为空且不超过20字')
        if any(o['niceName'] == n and o is not u for o in self.users.values()):
            raise Fail(9, '该昵称已存在')
        u['niceName'] = n
        return status()

    def user_chgpass(self, p):
        u, old, new = self.user(p), p.get('oldp', ''), p.get('newp', '')
        if not u['pw'] or u['pw'] != old:
            raise Fail(7)
        if not re.match(r'^[0-9a-f]{1,32}$', new):
            raise Fail(24)
        u['pw'] = new
        return status(200, '密码修改成功')

    def user_feedback(self, p):
        u, detail = self.user(p), p.get('detail', '').strip()
        if not detail:
            raise Fail(34, '反馈内容不能为空')
        if sum(1 for f in self.feedback.values() if f['uid'] == u['uId'] and f['Confirm'] is None) >= 5:
            raise Fail(33)
        return status(200, '反馈已提交', self.add_feedback(u['uId'], detail)['id'])

    def user_feedbacklist(self, p):
        u = self.user(p)
        items = sorted((f for f in self.feedback.values() if f['uid'] == u['uId']), key=lambda f: -f['id'])
        rows = paged(items, num(p, 'page', 1), num(p, 'pagesize', 10))
        pending = sum(1 for f in items if f['Confirm'] is None)
        # Confirm is left out (null to Gson) until there is a reply: the app hides the reply block then.
        return {'canFeedBack': 1 if pending < 5 else 0, 'FeedBackList': [
            {k: f[k] for k in ('CreateDate', 'Detail', 'Confirm', 'ConfirmDate') if f[k] is not None} for f in rows]}

    def user_getnote(self, p):
        u = self.user(p)
        n = sum(1 for f in self.feedback.values() if f['uid'] == u['uId'] and f['Confirm'] is not None
                and not f['seen'])
        return {'Cmd': n, 'cmd': n}

    def user_clearnote(self, p):
        u = self.user(p)
        for f in self.feedback.values():
            if f['uid'] == u['uId'] and f['Confirm'] is not None:
                f['seen'] = True
        return status()

    def user_newcomment(self, p):
        u = self.user(p)
        if u['muted']:
            raise Fail(19)
        bid, aid, text = num(p, 'bid'), num(p, 'aid'), p.get('comments', '').strip()
        if bid not in self.books:
            raise Fail(34, '书籍不存在')
        if aid and (aid not in self.comments or self.comments[aid]['bookId'] != bid):
            raise Fail(34, '回复的评论不存在')
        if not text:
            raise Fail(34, '评论内容不能为空')
        title = p.get('t', '').strip() if p.get('s') == '1' else ''
        return status(200, '评论成功', self.add_comment(u['uId'], bid, text, title, aid)['id'])

    def user_commentlist(self, p):
        u, bid = self.user(p), num(p, 'bid')
        return self.comment_page([c for c in self.comments.values()
                                  if c['uid'] == u['uId'] and (not bid or c['bookId'] == bid)], p)

    def user_prise(self, p):
        u, cid = self.user(p), num(p, 'a')
        if cid not in self.comments:
            raise Fail(34, '评论不存在')
        if (u['uId'], cid) in self.comment_likes:
            raise Fail(20)
        self.comment_likes.add((u['uId'], cid))
        return status(200, '点赞成功', self.comment_json(self.comments[cid])['AgreeTotal'])

    def user_getbooking(self, p):
        u, dbn = self.user(p), num(p, 'dbn')
        if not 0 <= dbn < len(LOG_PERIODS):
            raise Fail(34)
        cut = now() - dt.timedelta(days=60)
        items = [r for r in reversed(self.purchases) if r['UId'] == u['uId'] and (r['time'] >= cut) == (dbn == 0)]
        rows = paged(items, num(p, 'page', 1), num(p, 'pagesize', 20))
        return {'rows': [{k: v for k, v in r.items() if k != 'time'} for r in rows]}

    def user_getcz(self, p):
        u = self.user(p)
        items = [{k: v for k, v in r.items() if k != 'uid'} for r in reversed(self.paylog) if r['uid'] == u['uId']]
        return {'rows': paged(items, num(p, 'page', 1), num(p, 'pagesize', 20))}

    def user_paystart(self, p):
        u, rmb, pc = self.user(p), num(p, 'rmb'), num(p, 'pc')
        if rmb not in self.recharge:
            raise Fail(34, '充值金额错误')
        if pc not in PAY_NAMES:
            raise Fail(18)
        self.seq['order'] += 1
        oid = self.seq['order']
        self.orders[oid] = {'id': oid, 'uid': u['uId'], 'rmb': rmb, 'pc': pc, 'paid': False, 'created': fmt(now())}
        if pc == 4:
            remark = self.pay_key
        else:   # Alipay order string (unsigned: no Alipay keys here); its notify_url is the same notify path
            remark = ('out_trade_no="sc%d"&subject="书币"&total_fee="%d"&notify_url="%spayment/xzweixinreturn.aspx"'
                      % (oid, rmb, self.base))
        return status(200, remark, oid)

    def user_sendsupport(self, p):
        u, bid, m = self.user(p), num(p, 'bid'), num(p, 'm')
        if bid not in self.books:
            raise Fail(34, '书籍不存在')
        if m <= 0:
            raise Fail(34, '捧场金额错误')
        if m > u['TotalMoney']:     # a support is paid in 书币 only (the app checks and debits that balance)
            raise Fail(6)
        u['TotalMoney'] -= m
        self.support[bid] += m
        return status(200, '捧场成功', m)

    def user_sendflower(self, p):
        u = self.user(p)
        b, c = self.chapter(p)
        likes = self.chapter_likes.setdefault(c['CId'], set())
        if u['uId'] in likes:
            raise Fail(20)
        fl = num(p, 'fl')
        if fl > 0:
            self.debit(u, fl)
            self.support[b['BId']] += fl
        likes.add(u['uId'])
        return status(200, '点赞成功', len(likes))

    def user_getflower(self, p):
        """The daily sign-in (SignActivity): once per calendar day, each day counted into SignDayTotal."""
        u, today = self.user(p), fmt(now(), False)
        if today in u['signs']:
            raise Fail(36, '今日已签到')
        u['signs'].append(today)
        u['SignDayTotal'] += 1
        return status(200, '签到成功，已签到%d天' % u['SignDayTotal'], u['SignDayTotal'])

    def user_cloundfav(self, p):
        u, fav = self.user(p), p.get('favinfo', '').strip()
        if fav:
            ids = [int(x) for x in fav.split(',') if x.strip().isdigit()]
            u['shelf'] = [i for i in dict.fromkeys(ids) if i in self.books]
            return status(200, '书架上传完毕', len(u['shelf']))
        return {'rows': [self.img(self.books[i], 0) for i in u['shelf'] if i in self.books]}

    def welfare_state(self, u, mc):
        done = lambda sc: (u['uId'], sc) in self.claims or (mc and (mc, sc) in self.claims)
        return {'GiveLogin': 0 if done(10) else (1 if u['uPhone'] else 2),
                'GiveFirstCZ': 0 if done(11) else (1 if u['recharged'] else 2),
                'GiveDayShare': 0 if done((3, fmt(now(), False))) else 1,
                'SignDayTotal': u['SignDayTotal'],
                'GiveSevenDay': 0 if done(5) else (1 if u['SignDayTotal'] >= 7 else 2)}

    def user_getwelfareinfo(self, p):
        return self.welfare_state(self.user(p), p.get('mc', ''))

    def user_givesharemoney(self, p):
        u, sc, mc = self.user(p), num(p, 'sc'), p.get('mc', '')
        if sc not in REWARDS:
            raise Fail(34, '没有这个福利')
        field = {10: 'GiveLogin', 11: 'GiveFirstCZ', 5: 'GiveSevenDay', 3: 'GiveDayShare'}[sc]
        state = self.welfare_state(u, mc)[field]
        if state == 0:
            raise Fail(36, '该福利已领取')
        if state != 1:
            raise Fail(31, {10: '请先绑定手机号', 11: '首次充值后才能领取', 5: '签到满7天后才能领取'}[sc])
        key = (3, fmt(now(), False)) if sc == 3 else sc
        self.claims.update({(u['uId'], key)} | ({(mc, key)} if mc else set()))
        amount, name = REWARDS[sc]
        u['TotalGiveMoney'] += amount
        self.grant(u, amount, 100 + sc, name)
        return status(200, '领取成功，获得%d体验币' % amount, amount)

    def user_udestory(self, p):
        u, reason = self.user(p), p.get('reson', '').strip()
        pending = next((d for d in self.destroy.values() if d['uid'] == u['uId'] and d['status'] == 0), None)
        if pending:
            raise Fail(51, '注销申请审核中（%s提交）' % pending['date'], pending['id'])
        if not reason:
            return status(200, '没有注销申请', 0)
        self.seq['destroy'] += 1
        d = {'id': self.seq['destroy'], 'uid': u['uId'], 'reason': reason, 'date': fmt(now()), 'status': 0}
        self.destroy[d['id']] = d
        return status(200, '注销申请已提交，我们将在15个工作日内处理', d['id'])

    def user_udestorydel(self, p):
        u, d = self.user(p), self.destroy.get(num(p, 'i'))
        if not d or d['uid'] != u['uId'] or d['status'] != 0:
            raise Fail(101, '没有待处理的注销申请')
        d['status'] = 2
        return status(200, '注销申请已撤回', d['id'])

    # ================================ apptools/uploadlogonp.aspx ==================================
    def upload(self, p, files):
        u = self.user(p)
        data = files.get('file', b'')
        if not data:
            raise Fail(34, '没有收到图片')
        self.avatars[u['uId']] = data
        self.seq['avatar'] += 1     # a new URL per upload, so the app's image cache shows the new one
        u['LogoUrl'] = '%supload/user/%d.jpg?v=%d' % (self.base, u['uId'], self.seq['avatar'])
        return status(200, '上传成功')

    # ================================ apptools/bookutil.aspx ======================================
    def book_detail(self, p):
        b = self.books.get(num(p, 'bid'))
        if not b:
            raise Fail(11, '书籍不存在')
        b['Click'] += 1
        cls = self.classes.get(b['SClass']) or self.classes.get(b['BClass'], {})
        related = [self.row(o) for o in sorted(self.of_sex(b['Sex']), key=lambda o: -o['Click']) if o is not b]
        return {'BId': b['BId'], 'Name': b['Name'], 'Author': b['Author'], 'Introduction': b['Introduction'],
                'BClassName': cls.get('Name', ''), 'Click': b['Click'], 'Words': self.words(b),
                'BookPrice': b['BookPrice'], 'UnitPrice': b['UnitPrice'], 'FlowerTotal': self.flowers(b),
                'Status': b['Status'], 'OnlineDate': b['OnlineDate'], 'TotalChapter': len(b['cids']),
                'FirstCid': b['cids'][0] if b['cids'] else 0, 'LastCid': b['cids'][-1] if b['cids'] else 0,
                'CoverBigUrl': self.cover(b['BId'], True), 'RelateBooks': related[:6]}

    # ================================ apptools/chapterutil.aspx ===================================
    def chap_chapterlist(self, p):
        b = self.books.get(num(p, 'bid'))
        if not b:
            raise Fail(11, '书籍不存在')
        size, page = max(num(p, 'pagesize', 50), 1), max(num(p, 'page', 1), 1)
        cids = b['cids'][::-1] if num(p, 'rank') else b['cids']
        pages = -(-len(cids) // size)
        return {'BId': b['BId'], 'PageCount': pages, 'IsLastPage': page >= pages, 'ChapterList': [
            {'CId': c, 'CName': self.chapters[c]['CName'], 'Vip': self.chapters[c]['Vip']}
            for c in paged(cids, page, size)]}

    def chap_chapterdetail(self, p):
        b, c = self.chapter(p)
        u = self.users.get(num(p, 'u'))
        if self.readable(u, b, c):
            return self.content(b, c)
        u = self.user(p)
        if b['BookPrice'] > 0:
            return self.quote(u, b, c, b['BookPrice'], self.words(b))
        return self.quote(u, b, c, c['Price'], len(c['Content']))

    def chap_bookingchapter(self, p):
        b, c = self.chapter(p)
        u = self.user(p)
        if not self.readable(u, b, c):
            if b['BookPrice'] > 0:
                self.buy(u, b, None, b['BookPrice'])
            else:
                self.buy(u, b, c, c['Price'])
        return self.content(b, c)

    def chap_batchbooking(self, p):
        b, c = self.chapter(p)
        u = self.user(p)
        if b['Free']:
            raise Fail(200, '限时免费书无需订阅', 9)
        if self.annual(u):
            raise Fail(200, '包年用户无需订阅', 10)
        if b['BookPrice'] > 0:
            raise Fail(34, '本书为全本订阅，请在阅读页购买全本')
        tot = max(num(p, 'tot', 10), 1)
        todo = [self.chapters[i] for i in b['cids'][b['cids'].index(c['CId']):]]
        todo = [x for x in todo if not self.readable(u, b, x)][:tot]
        if not todo:
            raise Fail(35)
        price = sum(x['Price'] for x in todo)
        if p.get('c') != '1':
            return self.quote(u, b, c, price, sum(len(x['Content']) for x in todo))
        if price > u['TotalMoney'] + u['TotalGiveMoney']:
            raise Fail(6)
        for x in todo:
            self.buy(u, b, x, x['Price'])
        return status(200, '成功订阅%d章' % len(todo), len(todo))

    def chap_commentlist(self, p):
        bid, aid = num(p, 'bid'), num(p, 'aid')
        return self.comment_page([c for c in self.comments.values() if c['bookId'] == bid and c['aid'] == aid], p)

    def chap_getzantotal(self, p):
        c = self.chapters.get(num(p, 'cid'))
        if not c:
            raise Fail(11)
        return status(200, '', len(self.chapter_likes.get(c['CId'], ())))

    # ================================ apptools/bookcmt.aspx =======================================
    def cmt_get(self, p):
        bs, bn = num(p, 'bs', 1), num(p, 'bn', 1)
        if bs not in (1, 2, 3, 4):
            raise Fail(34, '频道错误')
        pool = self.of_sex({2: 1, 3: 2}.get(bs, 0))
        if bs == 4:
            pool = [b for b in pool if b['Status'] == 1] or pool
        n = len(pool)
        rot = lambda books: books[(bn - 1) % len(books):] + books[:(bn - 1) % len(books)] if books else books
        editors = [self.books[i] for s, ids in sorted(self.editor.items()) for i in ids
                   if i in self.books and self.books[i] in pool]
        month = fmt(now(), False)[:7]
        sold = Counter()
        for r in self.purchases:
            if r['CreateDate'].startswith(month):
                sold[r['BookId']] += r['BookMoney']
        sections = {1: (rot(editors)[:3], []),
                    2: (rot(sorted(pool, key=lambda b: -self.hot(b)))[:4], []),
                    3: (lambda l: (l[:1], l[1:4]))(rot(sorted(pool, key=lambda b: b['Click']))),
                    4: (lambda l: (l[:1], l[1:4]))(rot(sorted(pool, key=lambda b: b['OnlineDate'], reverse=True))),
                    5: (rot(sorted(pool, key=lambda b: (-sold[b['BId']], -b['Click'])))[:4], [])}
        if bs == 4:
            del sections[4]
        return {'batchList': [{'BId': i + 1} for i in range(min(n, 3))],
                'data': [{'SmlClass': k, 'ImgCommend': [self.img(b, bs) for b in imgs],
                          'TextCommend': [self.text(b) for b in texts]} for k, (imgs, texts) in sections.items()]}

    def cmt_geti(self, p):
        return {'rows': [self.img(b, 0) for b in sorted(self.of_sex(num(p, 'sex', 1)), key=lambda b: -b['Click'])][:6]}

    def cmt_getf(self, p):
        return {'rows': [self.img(b, 0) for b in sorted(self.of_sex(num(p, 'sex', 1)), key=lambda b: -b['Click'])][:3]}

    def cmt_getk(self, p):
        keys = sorted(self.hotkeys.get(num(p, 'sex', 1), []), key=lambda k: -self.searches[k])
        return {'rows': [{'Key': str(i + 1), 'Value': k} for i, k in enumerate(keys)]}

    def cmt_freelist(self, p):
        total = num(p, 'total')
        rows = [self.row(b) for b in self.of_sex(num(p, 'sex', 1)) if b['Free']]
        return {'rows': rows[:total] if total > 0 else rows}

    def editor_list(self, bs):
        sex = {2: 1, 3: 2}.get(bs, 0)
        ids = self.editor.get(sex) or [i for s in sorted(self.editor) for i in self.editor[s]]
        return [self.books[i] for i in ids if i in self.books]

    def cmt_getcmtimgand(self, p):
        bs, total = num(p, 'bs', 2), num(p, 'total', 3)
        return {'rows': [self.img(b, bs) for b in self.editor_list(bs)][:max(total, 0)]}

    def cmt_getcmtbookstore(self, p):
        day = now().timetuple().tm_yday
        rows = []
        for bs in (1, 2, 3, 4):
            books = self.editor_list(bs)
            if books:
                rows.append(self.img(books[day % len(books)], bs))
        return {'rows': rows}

    def cmt_getcmtsharelist(self, p):
        bs = num(p, 'bs', 2)
        rows = []
        for b in self.of_sex({2: 1, 3: 2}.get(bs, 0)):
            r = self.img(b, bs)
            r['Author'] = str(r['FirstChapterId'])     # the app reads Author as the first chapter id here
            rows.append(r)
        return {'rows': rows}

    # ================================ booklist / bookclass / bookrankinfo =========================
    def list_get(self, p):
        bc, sc, key = num(p, 'bc'), num(p, 'sc'), p.get('skey', '').strip()
        wc, pc = num(p, 'wc'), num(p, 'pc')
        books = sorted(self.books.values(), key=lambda b: (-b['Click'], b['BId']))
        if key:
            self.searches[key] += 1
            names = lambda b: [b['Name'], b['Author']] + [self.classes.get(x, {}).get('Name', '') for x in (b['BClass'], b['SClass'])]
            books = [b for b in books if any(key.lower() in s.lower() for s in names(b))]
        if bc:
            books = [b for b in books if b['BClass'] == bc]
        if sc:
            books = [b for b in books if b['SClass'] == sc]
        if wc:   # 1: under 300k words, 2: 300k-1M, 3: over 1M
            books = [b for b in books if wc == 1 + (self.words(b) >= 300000) + (self.words(b) >= 1000000)]
        if pc:   # 1: still being written, 2: finished
            books = [b for b in books if b['Status'] == pc - 1]
        return {'rows': [self.row(b) for b in paged(books, num(p, 'p', 1), PAGE)]}

    def cls_get(self, p):
        rows = []
        for c in self.classes.values():
            total = sum(1 for b in self.books.values() if c['BId'] in (b['BClass'], b['SClass']))
            rows.append({'BId': c['BId'], 'Name': c['Name'], 'ClassId': c['BId'], 'SexClass': c['SexClass'],
                         'BookTotal': total, 'ParentId': c['ParentId']})
        return {'rows': rows}

    def rank_get(self, p):
        out, today = {}, fmt(now(), False)
        for name, sc in (('HotMan', 2), ('SearchMan', 1), ('OverMan', 3),
                         ('HotGirl', 5), ('SearchGirl', 4), ('OverGirl', 6)):
            out[name] = ' '.join('%d.%s' % (i + 1, b['Name']) for i, b in enumerate(self.ranking(sc)[:3]))
            out[name + 'LastDate'] = today
        return out

    def rank_getbook(self, p):
        sc = num(p, 'sc', 1)
        if not 1 <= sc <= 6:
            raise Fail(34, '榜单错误')
        return {'rows': [self.row(b) for b in paged(self.ranking(sc), num(p, 'pg', 1), PAGE)]}

    # ================================ az / logdb / indexad / bookupdate ===========================
    def az_inst(self, p):
        mc = p.get('mc', '')
        if not mc:
            raise Fail(10)
        self.installs[mc] = {k: p.get(k, '') for k in ('os', 'osv', 'ai', 'v', 'sex')}
        self.installs[mc]['date'] = fmt(now())
        return status(200, '', len(self.installs))

    def az_logi(self, p):
        mc = p.get('mc', '')
        if mc not in self.installs:
            return {'errStatus': 10, 'errRemark': MSG[10]}
        self.starts.append((mc, p.get('ai', ''), fmt(now())))
        return {'errStatus': 0}

    def az_ver(self, p):
        """The latest release: the app offers it when verCode is above its own version code."""
        return dict(self.version, downUrl=self.base + self.version['downUrl'])

    def logdb(self, p):
        return {'rows': LOG_PERIODS}

    def indexad(self, p):
        ac = num(p, 'ac', 1)
        return {'adList': [{'cId': a['BId'], 'imgUrl': self.cover(a['BId'], True), 'cName': a['cName']}
                           for a in self.banners if ac in a['ac'] and a['BId'] in self.books]}

    def bookupdate(self, p):
        ids = [int(x) for x in p.get('b', '').split(',') if x.strip().isdigit()]
        return {'data': [{'bId': i, 'statusOver': self.books[i]['Status'], 'LastChapterId': self.books[i]['cids'][-1]}
                         for i in dict.fromkeys(ids) if i in self.books and self.books[i]['cids']]}

    # ================================ payment notify ============================================
    def pay_notify(self, p):
        """ipaynow's server-to-server notify: the only thing that credits a recharge order."""
        m = re.match(r'^sc(\d+)$', p.get('mhtOrderNo', ''))
        o = self.orders.get(int(m.group(1))) if m else None
        trade = p.get('tradeStatus') or p.get('transStatus') or 'A001'
        amt = p.get('mhtOrderAmt', '')
        if not o or trade != 'A001' or (amt and amt != str(o['rmb'] * 100)):
            return 'success=N'
        if not o['paid']:
            o['paid'], u = True, self.users[o['uid']]
            coins, bonus, days = self.recharge[o['rmb']]
            u['TotalMoney'] += coins
            u['TotalGiveMoney'] += bonus
            u['recharged'] = True
            if days:
                start = max(now().date(), dt.date.fromisoformat(u['ExpireDate']) if self.annual(u) else now().date())
                u['ExpireDate'] = (start + dt.timedelta(days=days)).isoformat()
                self.grant(u, 0, o['pc'], PAY_NAMES[o['pc']], comment='包年会员，%s到期' % u['ExpireDate'], used=1)
            else:
                self.grant(u, coins, o['pc'], PAY_NAMES[o['pc']], gift=bonus)
        return 'success=Y'

    # ================================ web pages ===================================================
    def html(self, path, p):
        if path == 'apptools/appagreement.aspx':
            return '用户协议', '<p>欢迎使用本阅读应用。使用本应用即表示您同意遵守相关法律法规，文明阅读、文明评论。</p>' \
                           '<p>书币一经充值不可退还；VIP章节订阅后可永久阅读。</p>'
        if path == 'apptools/appprivacy.aspx':
            return '隐私政策', '<p>我们仅收集提供服务所必需的信息（手机号、设备标识、阅读记录），不会出售您的个人信息。</p>'
        if path == self.version['downUrl']:
            return '下载新版本 %s' % self.version['verName'], '<p>%s</p>' % escape(self.version['verNote'])
        if path == 'sign/appwelfarestatement.aspx':
            return '福利说明', '<ul>%s</ul>' % ''.join('<li>%s：%d体验币</li>' % (n, a) for a, n in REWARDS.values())
        if path == 'sign/signlist.aspx':
            u = self.users.get(int(p['uid'])) if p.get('uid', '').isdigit() else None
            rows = [r for r in self.paylog if u and r['uid'] == u['uId'] and r['payId'] >= 100]
            items = ''.join('<li>%s %s +%d</li>' % (r['PayDate'], escape(r['payClass']), r['BookMoney']) for r in rows)
            signs = ''.join('<li>%s 签到</li>' % d for d in reversed(u['signs'])) if u else ''
            return '代金券获取历史', ('<ul>%s</ul>' % items if items else '<p>暂无记录</p>') + \
                ('<h4>签到记录</h4><ul>%s</ul>' % signs if signs else '')
        m = re.match(r'^book/(\d+)(?:/(\d+))?\.html$', path)
        b = self.books.get(int(m.group(1))) if m else None
        if not b:
            return None
        if not m.group(2):
            return b['Name'], '<p>作者：%s</p><p>%s</p>' % (escape(b['Author']), b['Introduction'])
        c = self.chapters.get(int(m.group(2)))
        if not c or c['BId'] != b['BId']:
            return None
        body = escape(c['Content']).replace('\n', '<br>') if not c['Vip'] or b['Free'] else 'VIP章节，请在App内阅读。'
        return '%s %s' % (b['Name'], c['CName']), '<p>%s</p>' % body


ROUTES = {'apptools/userutil.aspx': 'user', 'apptools/chapterutil.aspx': 'chap', 'apptools/bookcmt.aspx': 'cmt',
          'apptools/booklist.aspx': 'list', 'apptools/bookclass.aspx': 'cls', 'apptools/bookrankinfo.aspx': 'rank',
          'apptools/az.aspx': 'az'}
PLAIN = {'apptools/logdb.aspx': 'logdb', 'apptools/indexad.aspx': 'indexad',
         'apptools/bookupdate.aspx': 'bookupdate'}


def parse_multipart(body, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    fields, files = {}, {}
    if not m:
        return fields, files
    for part in body.split(b'--' + m.group(1).encode())[1:]:
        if part.startswith(b'--'):
            break
        head, _, data = part.partition(b'\r\n\r\n')
        data = data[:-2] if data.endswith(b'\r\n') else data
        name = re.search(rb'name="([^"]*)"', head)
        if name and re.search(rb'filename="', head):
            files[name.group(1).decode()] = data
        elif name:
            fields[name.group(1).decode()] = data.decode('utf-8', 'replace')
    return fields, files


class Handler(BaseHTTPRequestHandler):
    store = None
    verbose = False

    def log_message(self, fmt_, *args):
        if self.verbose:
            sys.stderr.write('%s %s\n' % (self.address_string(), fmt_ % args))

    def send(self, code, body, ctype):
        data = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def do_GET(self):
        self.handle_any()

    do_POST = do_HEAD = do_GET

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path.lstrip('/').lower()
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ctype = self.headers.get('Content-Type', '')
        p, files = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}, {}
        if ctype.startswith('multipart/'):
            fields, files = parse_multipart(body, ctype)
            p.update(fields)
        elif body:
            p.update({k: v[-1] for k, v in parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()})
        with self.store.lock:
            try:
                code, reply, kind = self.dispatch(path, p, files)
            except Fail as e:
                code, reply, kind = 200, status(e.code, e.remark, e.obj), 'json'
            except Exception as e:   # a bug here must not kill the request thread silently
                sys.stderr.write('error on %s: %r\n' % (path, e))
                code, reply, kind = 200, status(100, '服务器内部错误'), 'json'
        if kind == 'json':
            return self.send(code, json.dumps(reply, ensure_ascii=False), 'application/json; charset=utf-8')
        self.send(code, reply, {'jpg': 'image/jpeg', 'html': 'text/html; charset=utf-8'}.get(kind, 'text/plain; charset=utf-8'))

    def dispatch(self, path, p, files):
        st = self.store
        st.base = 'http://%s/' % (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)
        m = re.match(r'^upload/(book|user)/(\d+)(?:/\w+)?\.jpg$', path)
        if m:
            img = COVER if m.group(1) == 'book' and int(m.group(2)) in st.books else st.avatars.get(int(m.group(2)))
            return (200, img, 'jpg') if img else (404, 'not found', 'text')
        if path == 'payment/xzweixinreturn.aspx':
            return 200, st.pay_notify(p), 'text'
        if path in ROUTES:
            fn = getattr(st, '%s_%s' % (ROUTES[path], re.sub(r'\W', '', p.get('act', ''))), None)
        elif path == 'apptools/bookutil.aspx':
            fn = st.book_detail if p.get('act') == 'detail' else None
        elif path == 'apptools/uploadlogonp.aspx':
            fn = lambda q: st.upload(q, files)
        elif path in PLAIN:
            fn = getattr(st, PLAIN[path])
        else:
            page = st.html(path, p)
            if not page:
                return 404, 'not found', 'text'
            return 200, ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" '
                         'content="width=device-width"><title>%s</title></head><body><h3>%s</h3>%s</body></html>'
                         % (escape(page[0]), escape(page[0]), page[1])), 'html'
        if fn is None:
            raise Fail(34, '未知操作')
        return 200, fn(p), 'json'


def main():
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    ap.add_argument('--port', type=int, default=8080)
    ap.add_argument('--host', default='127.0.0.1')
    ap.add_argument('--seed', default=os.path.join(HERE, 'seed.json'))
    ap.add_argument('--verbose', action='store_true')
    a = ap.parse_args()
    with open(a.seed, encoding='utf-8') as f:
        Handler.store = Store(json.load(f))
    Handler.verbose = a.verbose
    srv = ThreadingHTTPServer((a.host, a.port), Handler)
    srv.daemon_threads = True
    print('PORT %d' % srv.server_port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
