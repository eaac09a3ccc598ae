#!/usr/bin/env python3
"""Stand-in for the app's own backend, which can't be had here (Python 3 standard library only).

It answers the two API paths the app names, /mobileV3/appjson.ashx and /mobile/androidjson.ashx, on every
host name (stubs/hosts maps them all to 127.0.0.1), POST or GET, dispatching on the form field `message`
to one function per command (codes and fields as in the contract the app's code implies). Every reply is
a JSON object with `error` 0 on success or the app's own error code when a rule fails. Users, SMS codes,
cars, addresses, orders, wash cards, vouchers, red packets, comments, votes, withdrawals and messages live
in memory; the catalogue (cities, districts, cars, shops, wash offers, parts, oils, vouchers) is read from
catalogue.json. Payments stay unpaid unless a test calls /__test/pay. Images (.png/.jpg/.gif) get a small
PNG in one solid colour, any other path a plain HTML page (the pages the app opens in WebViews).

Test-only controls (any host):  /__test/pay?order_id=   /__test/state?order_id=&state=
  (free card 1 unused/2 used/3 expired/4 commented; discount card by sub_order_id 1/2/3/11/12/13;
  shop order baojia/queren/xiaofei/pinglun/wancheng/cancel; on-site order 0/1/5/6/-1)
  /__test/sms?account=   /__test/cert  (the certificate in PEM)
  /__test/age?account=&days=  (moves the user's free wash cards that many days, default 7, into the past)
  /__test/user?account=&balance=&point=  (sets a user's balance and points)
  /__test/voucher?end_date=  (issues a new voucher number like the first of the catalogue)

Error codes (text also in error_message/error_content): 1001 unknown command (or a fault here), 1002 not logged
in / unknown user; 10001 wrong password, 10002 wrong SMS code, 10003 no SMS code asked (or older than 10 min),
10004 already registered, 10005 account not registered, 10006 bad phone number (no code sent); 20001 no such
order, 20002 order already cancelled, 20003 order state forbids it, 20010 no parts chosen, 20009 bad phone,
20013 empty comment, 20007 bad service time (past; a shop package also over 30 days ahead), 20005 request
without a note, 20011 voucher unusable; 4007/4008/90015 withdrawal incomplete / bad amount / balance too low;
6000/6001 address incomplete / unknown, 80108 bad address phone; 50001 no such shop, 50003 shop does no
maintenance; 60001 no such car, 60002 licence already used, 60003 unknown brand/series/model; 70007 voted
already, 102 no such city or coupon; 80001 no such free offer, 80002 not free today, 80003 shop quota of the day
used, 80004 user's free wash of the week used; 90002 no such discount offer, 90005 price changed or red packet
too small, 90006 over the buy limit (max_buytimes: the limit), 90007 not paid yet, 90008 no such order, 90009
card not refundable, 90010 order not commentable, 90014 comment rejected (verify_message); 140701-140705, 140707
(not logged in), 140708 voucher redeem; 140101-140106 on-site order (address, car, type, slot full, voucher,
model).

Usage: server.py [DIR] [HTTP_PORT] [HTTPS_PORT] [ADDRESS]; DIR holds cert.pem and key.pem (no cert: http only).
"""
import hashlib, json, math, os, random, re, ssl, struct, sys, threading, traceback, zlib
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
C = json.load(open(os.path.join(HERE, 'catalogue.json'), encoding='utf-8'))
SHOPS = {s['shop_id']: s for s in C['shops']}
PARTS = {p['part_id']: p for p in C['parts']}
OILS = {o['parts_id']: o for o in C['oils']}
CITIES = {c['city_id']: c for c in C['cities']}
DISTS = {d['dist_id']: d for d in C['districts']}
AREAS = {a['area_id']: dict(a, dist_id=d['dist_id']) for d in C['districts'] for a in d['areas']}
FREE = {o['free_id']: o for o in C['free_offers']}
ZK = {o['ticket_id']: o for o in C['zhekou_offers']}
BRANDS = {b['brand_id']: b for b in C['brands']}
SERIES = {s['series_id']: dict(s, brand_id=b['brand_id']) for b in C['brands'] for s in b['series']}
MODELS = {m['model_id']: dict(m, series_id=s['series_id']) for s in SERIES.values() for m in s['models']}
VOUCH = {v['ticketnum'].upper(): v for v in C['vouchers']}
XB = C['xingban']
WD = '一二三四五六日'
LOCK = threading.RLock()
S = dict(seq=100000, users={}, sms={}, cars={}, addrs={}, orders={}, subs={}, vouchers={}, hongbao={},
		msgs=[], votes={}, voted=set(), draws=[], comments={}, wash_subs=[])
CMD = {}

# ---------------------------------------------------------------- helpers

class Err(Exception):
	def __init__(self, code, msg='', **extra):
		Exception.__init__(self, code)
		self.code, self.msg, self.extra = code, msg, extra

class Q(dict):
	"""The request's form fields (query string and body)."""
	def s(self, k, d=''):
		v = self.get(k)
		return d if v is None else v.strip()

	def i(self, k, d=0):
		try:
			return int(float(self.get(k)))
		except (TypeError, ValueError, OverflowError):
			return d

	def f(self, k, d=0.0):
		try:
			v = float(self.get(k))
		except (TypeError, ValueError):
			return d
		return d if math.isnan(v) or math.isinf(v) else v

	def uid(self):
		return self.i('user_id') or self.i('userid')

def cmd(*codes):
	def reg(f):
		for c in codes:
			CMD[c] = f
		return f
	return reg

def ok(**kw):
	return dict(kw, error=0)

def nid():
	S['seq'] += 1
	return S['seq']

def digits(n):
	return ''.join(random.choice('0123456789') for _ in range(n))

def today():
	return date.today()

def ds(d):
	return d.strftime('%Y-%m-%d')

def ts(t=None):
	return (t or datetime.now()).strftime('%Y-%m-%d %H:%M')

def img(name):
	return C['img'] + name if name else ''

def money(v):
	return '%.2f' % v

def page(q, rows, size=10):
	pi, ps = max(1, q.i('page_index', 1)), q.i('page_size', size) or size
	return rows[(pi - 1) * ps:pi * ps]

def ids(v):
	return [x for x in re.split(r'[,|;\s]+', v or '') if x]

def phone_ok(p):
	return len(p) == 11 and p.isdigit() and p[0] == '1'

def me(q, code=1002):
	u = S['users'].get(q.uid())
	if not u:
		raise Err(code, '请先登录')
	return u

def msg(uid, content, sender='系统消息'):
	S['msgs'].append(dict(message_id=nid(), uid=uid, sender=sender, content=content, create_time=ts(), read=False))

def orders(kind, uid=None):
	return sorted((o for o in S['orders'].values() if o['kind'] == kind and (uid is None or o['uid'] == uid)),
			key=lambda o: -int(o['order_id']))

def order_of(q, kind, uid, code=20001):
	o = S['orders'].get(q.s('order_id'))
	if not o or o['kind'] not in kind or o['uid'] != uid:
		raise Err(code, '订单不存在')
	return o

def svc_time(q):
	t = q.s('service_time')
	for f in ('%Y-%m-%d %H:%M', '%Y-%m-%d %H:%M:%S'):
		try:
			d = datetime.strptime(t, f)
			if d > datetime.now():
				return d
		except ValueError:
			pass
	raise Err(20007, '服务时间无效')

def tick():
	"""Unused wash cards past their end date expire."""
	t = ds(today())
	for o in S['orders'].values():
		if o['kind'] == 'free' and o['state'] == 1 and o['end'] < t:
			o['state'] = 3
	for s in S['subs'].values():
		if s['state'] == 1 and s['end'] < t:
			s['state'] = 13

# ---------------------------------------------------------------- places and shops

def here(q):
	lat, lng = q.f('latitude', None), q.f('longitude', None)
	if lat is None or lng is None or not (1 < abs(lat) < 90 and 1 < abs(lng) < 180):
		c = CITIES.get(q.s('city_id')) or CITIES['021']
		lat, lng = c.get('lat', 31.2304), c.get('lng', 121.4737)
	return lat, lng

def dist(s, p):
	lng, lat = map(float, s['baidumap'].split(','))
	a, b = math.radians(lat), math.radians(p[0])
	h = math.sin((b - a) / 2) ** 2 + math.cos(a) * math.cos(b) * math.sin(math.radians(p[1] - lng) / 2) ** 2
	return int(2 * 6371000 * math.asin(math.sqrt(h)))

def shop(sid):
	s = SHOPS.get(str(sid))
	if not s:
		raise Err(50001, '店铺不存在')
	return s

def maint_shop(sid):
	s = shop(sid)
	if not s['baoyang']:
		raise Err(50003, '该店暂不提供保养服务')
	return s

def scomments(s):
	return S['comments'].get(s['shop_id'], []) + s['comments']

def sscore(s):
	new = S['comments'].get(s['shop_id'], [])
	return round((s['score'] * 10 + sum(c['order_score'] for c in new)) / (10 + len(new)), 1)

def snum(s):
	return s['order_num'] + sum(1 for o in S['orders'].values() if o.get('shop_id') == s['shop_id'])

def spic(s):
	return img(s['photos'][0]) if s['photos'] else ''

def wrow(s, p):
	d, a = DISTS.get(s['dist_id'], {}), AREAS.get(s['area_id'], {})
	return dict(_s=s, shop_id=s['shop_id'], shop_name=s['shop_name'], shop_pic=spic(s), shop_order_num=snum(s),
			shop_order_score=sscore(s), shop_distance=dist(s, p), shop_baidumap=s['baidumap'],
			shop_distarea=d.get('dist_name', '') + a.get('area_name', ''), autherized=s['autherized'],
			shop_coupon=1 if s['coupon_id'] else 0)

SORTS = {'2': lambda r: -r['shop_order_score'], 'votedesc': lambda r: -r['shop_order_score'],
		'3': lambda r: -r['shop_order_num'], 'orderdesc': lambda r: -r['shop_order_num'], '4': lambda r: r.get('ticket_price', 0)}

def listing(q, rows, near=False, size=10):
	"""Shops of the city, nearby (5 km) or by district/area, sorted and paged as asked: (total, page)."""
	city = q.s('city_id') or '021'
	rows = [r for r in rows if r['_s']['city_id'] == city]
	if near or q.i('distance') == 1:
		rows = [r for r in rows if r['shop_distance'] <= 5000]
	else:
		for k in ('dist_id', 'area_id'):
			if q.s(k) not in ('', '0', '-1', 'Nearby'):
				rows = [r for r in rows if r['_s'][k] == q.s(k)]
	rows.sort(key=SORTS.get(q.s('order_by'), lambda r: r['shop_distance']))
	out = page(q, rows, size)
	for r in out:
		r.pop('_s', None)
	return len(rows), out

def comment_row(c):
	r = {k: c[k] for k in ('comment', 'car_license', 'post_date', 'order_score', 'car_brand', 'car_model')}
	return dict(r, mobile=c['mobile'][:3] + '****' + c['mobile'][-4:], car_logo=img(c['car_logo']))

def add_comment(u, sid, score, text):
	car = default_car(u['user_id']) or {}
	r = car_row(car) if car else {}
	S['comments'].setdefault(sid, []).insert(0, dict(comment=text, car_license=car.get('car_license', ''),
			post_date=ds(today()), order_score=score, mobile=u['account'], car_brand=r.get('brand', ''),
			car_model=r.get('series', ''), car_logo=BRANDS.get(r.get('brand_id'), {}).get('logo', '')))
	u['point'] += 10

# ---------------------------------------------------------------- account (1000x, 1600xx)

def by_account(a):
	return next((u for u in S['users'].values() if u['account'] == a), None)

def new_user(account, password=''):
	u = dict(user_id=nid(), account=account, password=password, contact='', balance=0.0, point=0)
	S['users'][u['user_id']] = u
	msg(u['user_id'], '欢迎加入！邀请好友一起领免费洗车券：http://www.carcare.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true 点击查看活动详情。')
	return u

def session(u):
	return ok(account=u['account'], user_id=u['user_id'], verify_id=hashlib.md5(('%s%s' % (u['user_id'], random.random())).encode()).hexdigest())

def check_sms(a, c):
	got = S['sms'].get(a)
	if not got or datetime.now() - got[1] > timedelta(minutes=10):
		raise Err(10003, '请先获取验证码')
	if got[0] != c:
		raise Err(10002, '验证码错误')
	del S['sms'][a]

@cmd(10003, 10005)
def send_check_code(q):
	a = q.s('account') or q.s('mobile')
	if not phone_ok(a):
		raise Err(10006, '手机号码格式不正确')
	if q.i('message') == 10005 and by_account(a):
		raise Err(10004, '该手机号已注册')
	S['sms'][a] = (digits(4), datetime.now())
	return ok(account=a, check_code=S['sms'][a][0])

@cmd(10001)
def login(q):
	u = by_account(q.s('account'))
	if not u:
		raise Err(10005, '账号未注册')
	if not u['password'] or u['password'] != q.s('password'):
		raise Err(10001, '密码错误')
	return session(u)

@cmd(10004)
def dyn_login(q):
	a = q.s('account')
	check_sms(a, q.s('check_code'))
	return session(by_account(a) or new_user(a))

@cmd(10006)
def register(q):
	a = q.s('account')
	if by_account(a):
		raise Err(10004, '该手机号已注册')
	if not q.s('password'):
		raise Err(10001, '请设置密码')
	check_sms(a, q.s('check_code'))
	return session(new_user(a, q.s('password')))

def usable_vouchers(uid):
	return [v for v in S['vouchers'].values() if v['uid'] == uid and vstate(v) == 0]

def hb_avail(uid):
	return round(sum(h['money'] for h in S['hongbao'].values() if h['uid'] == uid and hbstate(h) == 0), 2)

@cmd(10002, 160001)
def user_info(q):
	u = me(q)
	uid = u['user_id']
	st = [o['state'] for o in orders('shop', uid)]
	if q.i('message') == 160001:  # 我的: badges of the on-site orders to confirm / to visit / to comment
		st = [{0: 'queren', 1: 'xiaofei', 5: 'pinglun'}.get(o['state']) for o in orders('xingban', uid)]
	car = default_car(uid)
	r = car_row(car) if car else {}
	out = ok(error_message='', user_amount=round(u['balance'], 2), user_point=u['point'], user_name=u['account'],
			order_baojia=st.count('baojia'), order_confirm=st.count('queren'), order_baoyang=st.count('xiaofei'),
			order_comment=st.count('pinglun'),
			user_message_count=sum(1 for m in S['msgs'] if m['uid'] == uid and not m['read']),
			user_cash_coupon=sum(v['amount'] for v in usable_vouchers(uid)),
			wash_free_order_count=sum(1 for o in orders('free', uid) if o['state'] == 1),
			wash_ticket_order_count=sum(1 for s in S['subs'].values() if s['uid'] == uid and s['state'] == 1),
			user_hongbao_amount=hb_avail(uid))
	for k in ('brand_id', 'brand', 'brand_logo', 'series_id', 'series', 'model_id', 'model', 'car_license'):
		out[k] = r.get(k, '')
	return out

@cmd(160003)
def withdraw(q):
	u = me(q)
	t, amount = q.i('draw_type'), q.f('draw_money')
	if t not in (1, 2) or not q.s('draw_account') or not q.s('draw_name') or (t == 2 and not q.s('draw_bank')):
		raise Err(4007, '提现信息不完整')
	if amount <= 0:
		raise Err(4008, '提现金额无效')
	if amount > u['balance'] + 1e-6:
		raise Err(90015, '账户余额不足')
	u['balance'] = round(u['balance'] - amount, 2)
	d = dict(draw_id=nid(), uid=u['user_id'], draw_type=t, account=q.s('draw_account'), bank=q.s('draw_bank'),
			name=q.s('draw_name'), money=amount, time=ts())
	S['draws'].append(d)
	msg(u['user_id'], '您的提现申请（%s元，%s）已提交，预计3个工作日内到账。' % (money(amount), '支付宝' if t == 1 else '银行卡'))
	return ok(draw_id=d['draw_id'])

@cmd(160004)
def messages(q):
	u = me(q)
	mine = sorted((m for m in S['msgs'] if m['uid'] == u['user_id']), key=lambda m: -m['message_id'])
	out = page(q, mine, 20)
	for m in out:
		m['read'] = True
	return ok(error_message='', user_message_count=len(mine),
			user_message_list=[{k: m[k] for k in ('content', 'sender', 'create_time', 'message_id')} for m in out])

# ---------------------------------------------------------------- vouchers (160002, 140007)

def vstate(v):
	return 1 if v['used'] else 2 if v['end_date'] < ds(today()) else 0

def vfits(v, bt):
	return bt in ('', '0', '-1') or v['baoyang_type'] in ('0', bt)

def vrow(v):
	st = vstate(v)
	return dict(start_date=v['start_date'], end_date=v['end_date'], status=st, hongbao_expire_date=v['end_date'],
			hongbao_amount='%g' % v['amount'], hongbao_status=('可使用', '已使用', '已过期')[st],
			hongbao_type=v['hongbao_type'], hongbao_id=str(v['hongbao_id']), hongbao_conditions=v['conditions'],
			ticketnum=v['ticketnum'], hongbao_depiction=v['depiction'], hongbao_name=v['hongbao_name'])

@cmd(160002)
def vouchers(q):
	u = me(q)
	bt = q.s('baoyang_type')
	mine = [v for v in S['vouchers'].values() if v['uid'] == u['user_id'] and vfits(v, bt)]
	mine.sort(key=lambda v: (vstate(v), v['end_date']))
	return ok(error_message='', hongbao_list=[vrow(v) for v in mine])

@cmd(140007)
def take_voucher(q):
	u = me(q, 140707)
	no = q.s('ticketnum').upper()
	if not q.s('mobile'):
		raise Err(140708, '用户手机号码为空')
	if not no:
		raise Err(140701, '券编号不能为空')
	c = VOUCH.get(no)
	if not c:
		raise Err(140703, '券编号不存在')
	had = next((v for v in S['vouchers'].values() if v['ticketnum'].upper() == no and (v['uid'] == u['user_id'] or not c.get('per_user'))), None)
	if had:
		raise Err(140702 if had['uid'] == u['user_id'] else 140705, '兑换券已存在' if had['uid'] == u['user_id'] else '该券已被激活')
	if c['end_date'] < ds(today()):
		raise Err(140704, '该券已不能使用')
	v = dict(c, hongbao_id=nid(), uid=u['user_id'], used=False)
	S['vouchers'][str(v['hongbao_id'])] = v
	return ok(card_id=v['hongbao_id'], card_no=v['ticketnum'], amount=v['amount'], card_type=v['hongbao_type'],
			gift_card_type=v['hongbao_name'])

def use_voucher(u, cid, bt='0', code=20011):
	if cid in ('', '0', '-1'):
		return None
	v = S['vouchers'].get(cid) or next((x for x in S['vouchers'].values() if x['ticketnum'] == cid), None)
	if not v or v['uid'] != u['user_id'] or vstate(v) != 0 or not vfits(v, bt):
		raise Err(code, '代金券不可用')
	v['used'] = True
	return v

def giftcards(u, s, names):
	car = default_car(u['user_id']) or {}
	return ok(giftcard_list=[dict(card_id=str(v['hongbao_id']), card_name=v['hongbao_name'], card_amount=v['amount'])
			for v in usable_vouchers(u['user_id'])], user_amount=round(u['balance'], 2),
			car_license=car.get('car_license', ''), service_time='', service_type='、'.join(names),
			shop_id=s['shop_id'], shop_name=s['shop_name'], user_mobile=u['account'], user_contact_name=u['contact'])

# ---------------------------------------------------------------- cars (600xx) and brand/series/model

def default_car(uid):
	return next((c for c in S['cars'].values() if c['uid'] == uid and c['is_default']), None)

def next_baoyang(c):
	nd = ''
	try:
		d = datetime.strptime(c['car_buytime'][:7], '%Y-%m').date()
		while d <= today():
			d = date(d.year + (d.month + 5) // 12, (d.month + 5) % 12 + 1, 1)
		nd = ds(d)
	except ValueError:
		pass
	return nd, str((c.get('crun', 0) // 5000 + 1) * 5000)

def car_row(c):
	b, s, m = BRANDS.get(c['brand_id'], {}), SERIES.get(c['series_id'], {}), MODELS.get(c['model_id'], {})
	nd, nk = next_baoyang(c)
	return dict(car_id=c['car_id'], brand_id=c['brand_id'], brand=b.get('brand', ''), series_id=c['series_id'],
			series=s.get('series', ''), model_id=c['model_id'], model=m.get('model', ''), car_license=c['car_license'],
			car_buytime=c['car_buytime'], brand_logo=img(b.get('logo')), engine_no=c['engine_no'],
			next_baoyang_date=nd, next_baoyang_km=nk)

def my_car(u, q):
	c = S['cars'].get(q.i('car_id'))
	if not c or c['uid'] != u['user_id']:
		raise Err(60001, '车辆不存在')
	return c

def set_default(c):
	for x in S['cars'].values():
		if x['uid'] == c['uid']:
			x['is_default'] = x is c

def save_car(u, q, c=None):
	new = c is None
	c = dict(c or dict(car_id=0, uid=u['user_id'], brand_id='', series_id='', model_id='', car_license='',
			car_buytime='', engine_no='', discode='', cityname='', crun=0, is_default=False))
	for k in ('brand_id', 'series_id', 'model_id', 'car_license', 'car_buytime', 'engine_no', 'discode', 'cityname'):
		if q.get(k) is not None and (new or q.s(k) or k not in ('brand_id', 'series_id', 'model_id')):
			c[k] = q.s(k).upper() if k in ('car_license', 'engine_no') else q.s(k)
	if q.get('crun') is not None:
		c['crun'] = q.i('crun')
	# the app sets a car's city by its code (the violations city picker); its name follows the code
	c['cityname'] = next((x['name'] for a in C['violation_areas'] for x in a['citys'] if x['code'] == c['discode']), c['cityname'])
	b, s, m = BRANDS.get(c['brand_id']), SERIES.get(c['series_id']), MODELS.get(c['model_id'])
	if (c['brand_id'] and not b) or (c['series_id'] and (not s or s['brand_id'] != c['brand_id'])) \
			or (c['model_id'] and (not m or m['series_id'] != c['series_id'])):
		raise Err(60003, '车型不存在')
	if c['car_license'] and any(x['uid'] == u['user_id'] and x['car_id'] != c['car_id']
			and x['car_license'] == c['car_license'] for x in S['cars'].values()):
		raise Err(60002, '车牌号已存在')
	if new:
		c['car_id'] = nid()
	S['cars'][c['car_id']] = c
	if q.s('is_default') == '1' or not default_car(u['user_id']):
		set_default(c)
	return ok(carid=c['car_id'])

@cmd(60001)
def car_list(q):
	u = me(q)
	mine = sorted((c for c in S['cars'].values() if c['uid'] == u['user_id']), key=lambda c: c['car_id'])
	lic = set(o.get('car_license') for o in orders('shop', u['user_id']))
	rows = [car_row(c) for c in mine]
	data = [dict(r, logo=r['brand_logo'], cityname=c['cityname'], discove=c['discode'], discover=c['discode'],
			is_default='1' if c['is_default'] else '0', isrecord='1' if c['car_license'] in lic else '0')
			for r, c in zip(rows, mine)]
	return ok(car_list=rows, data=data)

@cmd(60002)
def add_car(q):
	return save_car(me(q), q)

@cmd(60003)
def modify_car(q):
	u = me(q)
	return save_car(u, q, my_car(u, q))

@cmd(60005)
def save_car_cmd(q):
	u = me(q)
	return save_car(u, q, my_car(u, q) if q.i('car_id') > 0 else None)

@cmd(60004)
def delete_car(q):
	u = me(q)
	c = S['cars'].pop(my_car(u, q)['car_id'])
	rest = [x for x in S['cars'].values() if x['uid'] == u['user_id']]
	if c['is_default'] and rest:
		set_default(rest[0])
	return ok()

@cmd(60007)
def default_car_cmd(q):
	u = me(q)
	set_default(my_car(u, q))
	return ok()

@cmd(60006)
def violations(q):
	c = S['cars'].get(q.i('car_id'), {})
	lic = (q.s('car_license') or c.get('car_license', '')).upper()
	# a query asks one city's traffic bureau: only that city's violations come back
	return ok(lists=[v for v in C['violations'].get(lic, []) if q.s('discode') in ('', v['discode'])])

@cmd(140001)
def brands(q):
	bs = sorted(C['brands'], key=lambda b: (b['brand_prefix'], b['brand_id']))
	return ok(brand_list=[dict(brand_id=b['brand_id'], brand=b['brand'], brand_prefix=b['brand_prefix'],
			brand_logo=img(b['logo'])) for b in bs])

@cmd(140002)
def series(q):
	return ok(series_list=[dict(series_id=s['series_id'], series=s['series'])
			for s in BRANDS.get(q.s('brand_id'), {}).get('series', [])])

@cmd(140003)
def models(q):
	return ok(model_list=[dict(model_id=m['model_id'], model=m['model'])
			for m in SERIES.get(q.s('series_id'), {}).get('models', [])])

# ---------------------------------------------------------------- cities, districts, addresses (700xx)

def city_row(c):
	return dict(city_id=c['city_id'], city_name=c['city_name'])

@cmd(70003)
def cities(q):
	return ok(city_list=[city_row(c) for c in C['cities'] if c['open']])

@cmd(70001)
def provinces(q):
	return ok(province_list=C['provinces'])

@cmd(70002)
def province_cities(q):
	return ok(city_list=[city_row(c) for c in C['cities'] if c['province_id'] == q.s('province_id')])

@cmd(70004)
def districts(q):
	return ok(district_list=[dict(dist_id=d['dist_id'], dist_name=d['dist_name'])
			for d in C['districts'] if d['city_id'] == (q.s('city_id') or '021')])

@cmd(70005)
def areas(q):
	return ok(area_list=DISTS.get(q.s('dist_id'), {}).get('areas', []))

@cmd(70006, 70007)
def city_vote(q):
	c = CITIES.get(q.s('city_id'))
	if not c:
		raise Err(102, '城市不存在')
	if q.i('message') == 70007:
		uid = q.uid()
		if uid in S['users']:
			if (uid, c['city_id']) in S['voted']:
				raise Err(70007, '您已为该城市投过票')
			S['voted'].add((uid, c['city_id']))
		S['votes'][c['city_id']] = S['votes'].get(c['city_id'], 0) + 1
	return ok(city_id=c['city_id'], city_name=c['city_name'], vote_count=c['votes'] + S['votes'].get(c['city_id'], 0))

@cmd(70008)
def weather(q):
	name = q.s('city').rstrip('市') or '上海'
	w = C['weather'].get(name) or C['weather']['上海']
	return dict(w, error=0, date=ds(today()), Week='星期' + WD[today().weekday()].replace('日', '天'),
			updateTime=datetime.now().strftime('%H:%M'))

@cmd(70014)
def violation_areas(q):
	return ok(area_list=C['violation_areas'])

def addr_row(a):
	return {k: a[k] for k in ('record_id', 'name', 'phone', 'sex', 'ct_id', 'city_name', 'a_id', 'area_name', 'address', 'is_default')}

def my_addrs(uid):
	return sorted((a for a in S['addrs'].values() if a['uid'] == uid), key=lambda a: (a['is_default'] != '1', int(a['record_id'])))

@cmd(70011)
def addresses(q):
	return ok(address_list=[addr_row(a) for a in my_addrs(me(q)['user_id'])])

@cmd(70012)
def save_address(q):
	u = me(q)
	rid, ph = q.s('record_id'), q.s('phone')
	if not phone_ok(ph):
		raise Err(80108, '手机号码不正确')
	if not q.s('name') or not q.s('address'):
		raise Err(6000, '请填写完整的联系人信息')
	if rid not in ('', '-1', '0'):
		a = S['addrs'].get(rid)
		if not a or a['uid'] != u['user_id']:
			raise Err(6001, '地址不存在')
	else:
		a = dict(record_id=str(nid()), uid=u['user_id'], is_default='0')
	c, d = CITIES.get(q.s('city_id'), {}), DISTS.get(q.s('dist_id'), {})
	a.update(name=q.s('name'), phone=ph, sex=q.s('sex', '1') or '1', ct_id=q.s('city_id'), city_name=c.get('city_name', ''),
			a_id=q.s('dist_id'), area_name=d.get('dist_name', ''), address=q.s('address'))
	S['addrs'][a['record_id']] = a
	if q.s('is_default') == '1' or not any(x['is_default'] == '1' for x in my_addrs(u['user_id'])):
		for x in my_addrs(u['user_id']):
			x['is_default'] = '1' if x is a else '0'
	if not u['contact']:
		u['contact'] = a['name']
	return ok(record_id=a['record_id'])

@cmd(70013)
def delete_address(q):
	u = me(q)
	a = S['addrs'].get(q.s('record_id'))
	if not a or a['uid'] != u['user_id']:
		raise Err(6001, '地址不存在')
	del S['addrs'][a['record_id']]
	rest = my_addrs(u['user_id'])
	if a['is_default'] == '1' and rest:
		rest[0]['is_default'] = '1'
	return ok()

# ---------------------------------------------------------------- maintenance catalogue and quotes (400xx, 500xx)

def quote(s, pids):
	items = [(PARTS[i], round(PARTS[i]['price'] * s['price_factor'])) for i in pids if i in PARTS]
	bmw = sum(x for _, x in items) + s['labour']
	stand = round(sum(p['price'] for p, _ in items) * 1.3) + s['labour'] * 2
	return items, bmw, stand

@cmd(40001)
def projects(q):
	return ok(baoyang_item=C['projects'])

@cmd(40018)
def project_parts(q):
	return ok(data_item_list=[dict(type_id=p['type_id'], type_name=p['type_name'], partkind_id=p['partkind_id'],
			partkind_name=PARTS[p['partkind_id']]['part_name']) for p in C['projects'] if p['partkind_id'] in PARTS])

@cmd(40002)
def diagnosis(q):
	km = q.i('crun')
	rows = []
	for p in C['parts']:
		r = km % p['interval_km']
		due = r >= p['interval_km'] * 0.8 or (km >= p['interval_km'] and r <= p['interval_km'] * 0.1) if km > 0 else p['interval_km'] <= 5000
		rows.append(dict(part_id=p['part_id'], part_name=p['part_name'], bind_type=p['bind_type'],
				binded=1 if p['bind_type'] else 0, need_change=1 if due else 0, part_price=p['price']))
	return ok(parts_item=rows)

def serves(s, q):
	"""A shop quotes for cars of the brands it services ('全品牌': all); no known model: any car."""
	m = MODELS.get(q.s('model_id'))
	return not m or s['brands'] == '全品牌' or BRANDS[SERIES[m['series_id']]['brand_id']]['brand'] in s['brands'].split()

def maint_shops(q, pids):
	p = here(q)
	rows = []
	for s in C['shops']:
		if s['baoyang'] and serves(s, q):
			r = wrow(s, p)
			r.update(choose_minprice=quote(s, pids)[1], shop_comment_num=len(scomments(s)), shop_tel=s['tel'], shop_address=s['address'],
					shop_all_service_brand=s['brands'], shop_open_time=s['open'], shop_close_time=s['close'])
			rows.append(r)
	return rows

@cmd(50005)
def quote_shops(q):
	pids = ids(q.s('parts_ids'))
	total, rows = listing(q, maint_shops(q, pids) if pids else [])
	return ok(shop_total=total, parts_itemname='、'.join(PARTS[i]['part_name'] for i in pids if i in PARTS), shop_taocan_list=rows)

def taocan(s, pids):
	items, bmw, stand = quote(s, pids)
	return dict(parts_ids=','.join(p['part_id'] for p, _ in items), stand_price=stand, bmw_price=bmw, save_price=stand - bmw,
			shop_note='价格含工时费，配件均为原厂或品牌件', gongshi_price=s['labour'],
			choose_parts_item=[dict(parts_brand=p['brand'], parts_name=p['part_name'], parts_img=img(p['img']), parts_price=x) for p, x in items])

@cmd(50001)
def shop_taocan(q):
	s = maint_shop(q.s('shop_id'))
	return ok(error_message='', shop_choose_list=[taocan(s, ids(q.s('parts_ids')))],
			shop_review_list=[dict(car_brand=c['car_brand'], car_model=c['car_model'], car_logo=img(c['car_logo']),
			comment_context=c['comment'], car_no=c['car_license'], comment_time=c['post_date'], score=c['order_score'])
			for c in scomments(s)[:2]])

@cmd(50002)
def taocan_detail(q):
	s = maint_shop(q.s('shop_id'))
	return ok(**taocan(s, ids(q.s('taocan_id') or q.s('parts_ids'))))

def shop_scores(s):
	sc = sscore(s)
	return dict(shop_order_score=sc, shop_comment_num=len(scomments(s)), shop_order_score_pingzhi=round(sc),
			shop_order_score_fuwu=round(min(5, sc + 0.3)), shop_order_score_zhengjie=round(sc), shop_order_score_xiaolv=round(max(1, sc - 0.3)))

@cmd(50003)
def shop_intro(q):
	s = shop(q.s('shop_id'))
	return ok(shop_info=s['info'], shop_comment_list=[comment_row(c) for c in page(q, scomments(s), 20)], **shop_scores(s))

@cmd(50004)
def shop_photos(q):
	return ok(img_list=[dict(img=img(n)) for n in shop(q.s('shop_id'))['photos']])

@cmd(50006)
def coupon(q):
	c = next((c for c in C['coupons'] if c['coupon_id'] == q.i('coupon_id')), None)
	if not c:
		raise Err(102, '优惠券不存在')
	return ok(**{k: c[k] for k in ('coupon_title', 'coupon_content', 'start_date', 'end_date')})

# ---------------------------------------------------------------- maintenance orders (2000x)

SHOP_STATES = {20016: 'baojia', 20002: 'queren', 20003: 'xiaofei', 20004: 'pinglun', 20018: 'wancheng'}

def car_name(c):
	r = car_row(c) if c else {}
	return (r.get('brand', '') + r.get('series', '') + ' ' + r.get('model', '')).strip()

def order_contact(u, q):
	ph = q.s('user_mobile') or u['account']
	if not phone_ok(ph):
		raise Err(20009, '手机号码不正确')
	if q.s('user_contact_name'):
		u['contact'] = q.s('user_contact_name')
	return ph

def place_order(u, o, s, pids, q):
	"""Prices the parts at the shop, takes the voucher, and sets the order awaiting service."""
	items, bmw = quote(s, pids)[:2]
	v = use_voucher(u, q.s('card_id'))
	o.update(shop_id=s['shop_id'], parts=pids, items=[(p['part_id'], x) for p, x in items], labour=s['labour'], price=bmw,
			card=v['hongbao_id'] if v else '', card_amount=min(bmw, v['amount']) if v else 0, state='xiaofei',
			verify_code=digits(6), note=q.s('note'), mobile=o['mobile'], contact=u['contact'],
			desc='、'.join(p['part_name'] for p, _ in items) or o.get('desc', ''))
	msg(u['user_id'], '您在%s的保养订单%s已预约成功，服务时间%s，验证码%s。' % (s['shop_name'], o['order_id'], o['service_time'], o['verify_code']))
	return ok(order_id=o['order_id'])

@cmd(20012)
def taocan_giftcards(q):
	s = shop(q.s('shop_id'))
	return giftcards(me(q), s, [PARTS[i]['part_name'] for i in ids(q.s('parts_ids')) if i in PARTS])

@cmd(20013)
def submit_taocan_order(q):
	u = me(q)
	s, pids = maint_shop(q.s('shop_id')), ids(q.s('parts_ids'))
	if not any(i in PARTS for i in pids):
		raise Err(20010, '请选择保养项目')
	t = svc_time(q)
	if t > datetime.now() + timedelta(days=30):
		raise Err(20007, '只能预约30天内的服务时间')
	car = default_car(u['user_id'])
	o = dict(kind='shop', order_id=str(nid()), uid=u['user_id'], isdemand=0, order_time=ts(), service_time=ts(t),
			car_name=car_name(car), car_license=q.s('car_license').upper() or (car or {}).get('car_license', ''),
			crun=q.i('crun'), paid=False, mobile=order_contact(u, q))
	r = place_order(u, o, s, pids, q)
	S['orders'][o['order_id']] = o
	return r

def demand(u, q, states):
	o = order_of(q, ('shop',), u['user_id'])
	if not o['isdemand'] or o['state'] not in states:
		raise Err(20003, '订单状态不允许此操作')
	return o

@cmd(20009)
def demand_quotes(q):
	u = me(q)
	o = demand(u, q, ('baojia', 'queren'))
	rows = []
	for r in (maint_shops(q, o['parts']) if o['state'] == 'queren' else []):
		s = SHOPS[r['shop_id']]
		items, bmw, stand = quote(s, o['parts'])
		r.pop('_s')
		rows.append(dict(r, choose_id=int(s['shop_id']), s4_price=stand, bmw_price=bmw, save_price=stand - bmw,
				solutions='；'.join('%s%s %d元' % (p['brand'], p['part_name'], x) for p, x in items) + '；工时费%d元' % s['labour'],
				shop_img=r['shop_pic'], shop_brands=s['brands']))
	rows.sort(key=lambda r: r['bmw_price'])
	return ok(my_car_info=o['car_name'] + ' ' + o['car_license'], crun=o['crun'], service_item=o['desc'], choose_list=rows)

@cmd(20010)
def demand_giftcards(q):
	u = me(q)
	o = demand(u, q, ('queren',))
	return giftcards(u, shop(q.i('choose_id')), [PARTS[i]['part_name'] for i in o['parts'] if i in PARTS])

@cmd(20011)
def submit_demand_order(q):
	u = me(q)
	o = demand(u, q, ('queren',))
	s = maint_shop(q.i('choose_id'))
	t = svc_time(q)
	o.update(service_time=ts(t), car_license=q.s('car_license').upper() or o['car_license'], mobile=order_contact(u, q))
	return place_order(u, o, s, o['parts'], q)

@cmd(20015)
def publish_desire(q):
	"""A maintenance request at one of my addresses: a demand order awaiting the shops' quotes (20016)."""
	u = me(q)
	a = S['addrs'].get(q.s('addressid'))
	if not a or a['uid'] != u['user_id']:
		raise Err(6001, '地址不存在')
	if not q.s('note'):
		raise Err(20005, '请描述您的保养需求')
	t = ts(svc_time(q)) if q.s('service_time') else ''
	car = default_car(u['user_id'])
	m = MODELS.get(q.s('model_id'))
	o = dict(kind='shop', order_id=str(nid()), uid=u['user_id'], isdemand=1, state='baojia', parts=[], order_time=ts(),
			service_time=t, car_name=car_name(car) if not m else '%s%s %s' % (BRANDS[SERIES[m['series_id']]['brand_id']]['brand'],
			SERIES[m['series_id']]['series'], m['model']), car_license=q.s('car_license').upper(), crun=0, paid=False,
			mobile=order_contact(u, q), address=a['city_name'] + a['area_name'] + a['address'], source=q.s('source'), desc=q.s('note'))
	S['orders'][o['order_id']] = o
	msg(u['user_id'], '您的保养需求已发布，商家报价后我们会通知您。')
	return ok(order_id=o['order_id'], user_contact_name=u['contact'], user_mobile=o['mobile'])

@cmd(20002, 20003, 20004, 20016, 20018)
def shop_orders(q):
	u = me(q)
	st = SHOP_STATES[q.i('message')]
	return ok(order_list=[dict(car_name=o['car_name'], order_id=o['order_id'], order_time=o['order_time'], order_desc=o['desc'],
			service_time=o['service_time'], shop_name=SHOPS.get(o.get('shop_id'), {}).get('shop_name', ''),
			verify_code=o.get('verify_code', '')) for o in orders('shop', u['user_id']) if o['state'] == st])

@cmd(20001)
def cancel_order(q):
	u = me(q)
	o = order_of(q, ('shop', 'xingban'), u['user_id'])
	if o['state'] in (-1, 'cancel'):
		raise Err(20002, '订单已取消')
	if o['kind'] == 'xingban':
		if o['state'] not in (0, 1):
			raise Err(20003, '订单状态已变更，无法操作')
		o['state'] = -1
	else:
		if o['state'] not in ('baojia', 'queren', 'xiaofei') or o.get('paid'):
			raise Err(20003, '订单状态已变更，无法操作')
		o['state'] = 'cancel'
	v = S['vouchers'].get(str(o.get('card', '')))
	if v:
		v['used'] = False
	msg(u['user_id'], '您的订单%s已取消。' % o['order_id'])
	return ok(order_id=o['order_id'])

@cmd(20005)
def shop_order_detail(q):
	u = me(q)
	o = order_of(q, ('shop',), u['user_id'])
	s = SHOPS.get(o.get('shop_id')) or dict.fromkeys(('shop_id', 'shop_name', 'address', 'tel', 'baidumap'), '')
	price = o.get('price', 0)
	payed = price - o.get('card_amount', 0) if o['paid'] else 0
	out = ok(order_id=o['order_id'], order_time=o['order_time'], service_time=o['service_time'], note=o.get('note', ''),
			service_type=o['desc'], verify_code=o.get('verify_code', ''), order_isdemand=o['isdemand'], order_price=price,
			order_payed_price=payed, need_pay_price=price - o.get('card_amount', 0) - payed,
			shop_id=s['shop_id'], shop_name=s['shop_name'], shop_address=s['address'], shop_tel=s['tel'],
			shop_baidumap=s['baidumap'], shop_img=spic(s) if s['shop_id'] else '',
			shop_score=sscore(s) if s['shop_id'] else 0, shop_comment_num=len(scomments(s)) if s['shop_id'] else 0,
			shop_order_num=snum(s) if s['shop_id'] else 0, service_item_desc=o['desc'])
	out['service_item'] = [dict(parts_desc=PARTS[i]['brand'], parts_name=PARTS[i]['part_name'], parts_price=x) for i, x in o.get('items', [])]
	if o.get('labour'):
		out['service_item'].append(dict(parts_desc='', parts_name='工时费', parts_price=o['labour']))
	return out

@cmd(20006)
def order_shop(q):
	o = order_of(q, ('shop',), me(q)['user_id'])
	s = shop(o.get('shop_id'))
	return ok(shop_id=s['shop_id'], shop_name=s['shop_name'], shop_img=spic(s), shop_order_num=snum(s), **{
			k: v for k, v in shop_scores(s).items() if k in ('shop_order_score', 'shop_comment_num')})

@cmd(20008)
def comment_order(q):
	u = me(q)
	o = order_of(q, ('shop',), u['user_id'])
	if o['state'] != 'pinglun':
		raise Err(20003, '订单状态不允许此操作')
	if not q.s('comment'):
		raise Err(20013, '请填写评价内容')
	add_comment(u, o['shop_id'], max(1.0, min(5.0, q.f('score', 5.0))), q.s('comment'))
	o['state'] = 'wancheng'
	return ok()

# ---------------------------------------------------------------- free car wash (800xx)

def free_note(o):
	return '每天免费' if len(o['weekdays']) == 7 else '每周' + '、'.join(WD[d] for d in o['weekdays']) + '免费'

def free_rows(q, days):
	p, out = here(q), []
	for o in C['free_offers']:
		free = [d for d in days if d.weekday() in o['weekdays']]
		if free:
			r = wrow(SHOPS[o['shop_id']], p)
			r.update(wash_type=0, free_id=o['free_id'], date_note=free_note(o), expire_days=o['expire_days'],
					give_cola=o['give_cola'], start_date=ds(free[0]), end_date=ds(free[-1]))
			out.append(r)
	return out

@cmd(80001)
def today_free(q):
	total, rows = listing(q, free_rows(q, [today()]))
	return ok(shop_count=total, shop_list=rows)

@cmd(80002)
def dated_free(q):
	try:
		days = [datetime.strptime(q.s('search_date'), '%Y-%m-%d').date()]
	except ValueError:
		days = [today() + timedelta(days=i) for i in range(7)]
	total, rows = listing(q, free_rows(q, days))
	return ok(shop_count=total, shop_list=rows)

@cmd(80010)
def today_free_near(q):
	total, rows = listing(q, free_rows(q, [today()]), near=True, size=30)
	return ok(shop_count=total, shop_list=rows)

@cmd(80007, 90003)
def wash_shop(q):
	s = shop(q.s('shop_id'))
	c = next((c for c in C['coupons'] if c['coupon_id'] == s['coupon_id']), {})
	return ok(shop_id=s['shop_id'], shop_name=s['shop_name'], shop_order_num=snum(s), shop_img=spic(s),
			shop_address=s['address'], shop_brands=s['brands'], shop_tel=s['tel'], shop_baidumap=s['baidumap'],
			shop_info=s['info'], opening_hours='%s-%s' % (s['open'], s['close']), shop_coupon_id=s['coupon_id'],
			shop_coupon_title=c.get('coupon_title', ''), autherized=s['autherized'],
			shop_comment_list=[comment_row(x) for x in scomments(s)[:2]], **shop_scores(s))

def free_offer(q):
	o = FREE.get(q.i('free_id'))
	if not o:
		raise Err(80001, '免费洗车券不存在')
	return o

def free_check(u, o):
	t = today()
	if t.weekday() not in o['weekdays']:
		raise Err(80002, '该店今日不提供免费洗车')
	if sum(1 for x in orders('free') if x['free_id'] == o['free_id'] and x['created'] == ds(t)) >= o['daily_quota']:
		raise Err(80003, '该店今日免费名额已领完')
	if any(x['created'] >= ds(t - timedelta(days=t.weekday())) for x in orders('free', u['user_id'])):
		raise Err(80004, '您本周的免费洗车次数已用完')

@cmd(80005)
def draw_info(q):
	u, o = me(q), free_offer(q)
	prices = [z['ticket_price'] for z in C['zhekou_offers'] if z['shop_id'] == o['shop_id']]
	car = default_car(u['user_id']) or {}
	info = dict(contactName=u['contact'], mobile=u['account'], car_license=car.get('car_license', ''),
			order_price=min(prices) if prices else 0, ticket_id=o['free_id'], second_time=1 if orders('free', u['user_id']) else 0,
			wash_note='领取后%d天内到店出示验证码即可免费洗车' % o['expire_days'])
	try:
		free_check(u, o)
	except Err as e:
		e.extra.update(info)
		raise
	return ok(**info)

@cmd(80006)
def take_free(q):
	u, o = me(q), free_offer(q)
	free_check(u, o)
	s = SHOPS[o['shop_id']]
	end = today() + timedelta(days=o['expire_days'] - 1)
	r = dict(kind='free', order_id=str(nid()), uid=u['user_id'], free_id=o['free_id'], shop_id=s['shop_id'], state=1,
			verify_code=digits(6), created=ds(today()), start=ds(today()), end=ds(end), use_date='',
			car_license=q.s('car_license').upper() or (default_car(u['user_id']) or {}).get('car_license', ''))
	S['orders'][r['order_id']] = r
	note = '请于%s至%s到%s出示验证码洗车' % (r['start'], r['end'], s['shop_name'])
	msg(u['user_id'], '您已领取%s的免费洗车券，验证码%s。%s。' % (s['shop_name'], r['verify_code'], note))
	return ok(order_id=r['order_id'], verify_code=r['verify_code'], start_use_date=r['start'], end_use_date=r['end'],
			wash_note=note, DateNote=free_note(o))

def card_shop(s):
	return dict(shop_id=s['shop_id'], shop_name=s['shop_name'], shop_address=s['address'], shop_mobile=s['tel'], service_brand=s['brands'])

@cmd(80008)
def my_free_cards(q):
	u = me(q)
	t = q.i('order_type', 1)
	mine = orders('free', u['user_id'])
	return ok(order_type=t, no_comments_count=sum(1 for o in mine if o['state'] == 2), free_order_list=[dict(
			card_shop(SHOPS[o['shop_id']]), order_state=o['state'], order_id=o['order_id'], free_id=o['free_id'],
			service_start_date=o['start'], service_end_date=o['end'], car_license=o['car_license'], use_date=o['use_date'],
			verify_code=o['verify_code'], date_note=free_note(FREE[o['free_id']])) for o in mine if o['state'] == t])

@cmd(80009)
def subscribe(q):
	S['wash_subs'].append(dict(uid=q.uid(), lat=q.f('latitude'), lng=q.f('longitude'), mobile=q.s('mobile'), time=ts()))
	return ok()

@cmd(80011)
def wash_comment(q):
	u = me(q)
	text, zk = q.s('comment'), q.i('order_type', 1) == 2
	if zk:
		c = S['subs'].get(q.s('sub_order_id'))
		ok_state = c and c['uid'] == u['user_id'] and c['state'] == 2
	else:
		c = S['orders'].get(q.s('order_id'))
		ok_state = c and c['kind'] == 'free' and c['uid'] == u['user_id'] and c['state'] == 2
	if not ok_state:
		raise Err(90010, '该订单不能评论')
	if len(text) < 5:
		raise Err(90014, '评论内容过短', verify_message='评论内容至少需要5个字')
	add_comment(u, c['shop_id'], max(1.0, min(5.0, q.f('score', 5.0))), text)
	c['state'] = 3 if zk else 4
	return ok(review_id=nid(), verify_message='')

@cmd(80012)
def share(q):
	mine = [o for o in orders('free', q.uid()) + orders('zhekou', q.uid()) if q.uid()]
	oid = max((o['order_id'] for o in mine), key=int) if mine else ''
	sh = C['share']
	return ok(share_title=sh['share_title'], share_content=sh['share_content'], share_logo_url=img(sh['share_logo']),
			share_url='http://www.carwash.example/App/weixin/HongBaoShare.aspx?orderid=' + oid)

@cmd(80013)
def wash_comments(q):
	s = shop(q.s('shop_id'))
	return ok(shop_comment_num=len(scomments(s)), shop_comment_list=[comment_row(c) for c in page(q, scomments(s), 10)])

# ---------------------------------------------------------------- discount car wash, red packets (900xx)

def zk_rows(q):
	p, out = here(q), []
	for z in C['zhekou_offers']:
		if q.i('car_type') in (0, z['car_type']) and q.i('wash_type') in (0, z['wash_type']):
			r = wrow(SHOPS[z['shop_id']], p)
			r.update(wash_type=z['wash_type'], ticket_id=z['ticket_id'], ticket_price=z['ticket_price'],
					market_price=z['market_price'], max_buy_count=z['max_buy_count'], date_note='购买后%d天内有效' % z['expire_days'],
					expire_days=z['expire_days'], give_cola=z['give_cola'], seat_type=z['car_type'])
			out.append(r)
	return out

@cmd(90001)
def zk_list(q):
	total, rows = listing(q, zk_rows(q))
	return ok(shop_count=total, shop_list=rows)

@cmd(90002)
def zk_like(q):
	q = Q(q, car_type='0', wash_type='0', distance='0', dist_id='', area_id='', order_by='1', page_index='1', page_size='5')
	total, rows = listing(q, zk_rows(q))
	return ok(shop_count=total, shop_list=rows)

def zk_offer(q):
	z = ZK.get(q.i('ticket_id'))
	if not z:
		raise Err(90002, '洗车券不存在')
	return z

def zk_left(uid, z):
	return z['max_buy_count'] - sum(1 for s in S['subs'].values() if s['uid'] == uid and s['ticket_id'] == z['ticket_id'] and s['state'] < 11)

@cmd(90004)
def zk_affirm(q):
	u, z = me(q), zk_offer(q)
	return ok(shop_id=int(z['shop_id']), user_money=round(u['balance'], 2), max_buy_count=zk_left(u['user_id'], z),
			mobile=u['account'], ticket_start_date=ds(today()), ticket_end_date=ds(today() + timedelta(days=z['expire_days'])),
			user_hongbao_amount=hb_avail(u['user_id']))

@cmd(90005)
def zk_buy(q):
	u, z = me(q), zk_offer(q)
	n, left, price = q.i('buy_count', 1), zk_left(u['user_id'], z), z['ticket_price'] - 5  # as the app shows and sends it: 5 yuan off
	if n < 1 or n > left:
		raise Err(90006, '超过购买数量上限', max_buytimes=z['max_buy_count'])
	if abs(q.f('price', price) - price) > 0.01:
		raise Err(90005, '价格已变动，请重新下单')
	total = price * n
	hb, bal = max(0.0, q.f('hongbao_amount')), max(0.0, q.f('user_money'))
	if hb > hb_avail(u['user_id']) + 1e-6 or hb > total:
		raise Err(90005, '红包余额不足')
	pay = q.i('pay_type', 1)
	o = dict(kind='zhekou', order_id=str(nid()), uid=u['user_id'], ticket_id=z['ticket_id'], shop_id=z['shop_id'], buy_count=n,
			price=price, total=total, user_money=bal, hongbao_amount=hb, pay_type=pay, paid=False, mobile=q.s('mobile') or u['account'],
			trade_no='', created=ts())
	S['orders'][o['order_id']] = o
	# what the balance and red packet leave is paid by the chosen way (3 WeChat), else it is a balance payment
	pay = pay if total - hb - min(bal, u['balance']) > 0.001 else 1
	out = ok(error_message='', ticket_id=z['ticket_id'], buy_count=n, total_price=total, order_id=o['order_id'],
			max_buytimes=left - n, web_pay_type=pay)
	if pay == 3:
		wx = dict(appid='YOUR_WEIXIN_APP_ID', partnerid='1200000000', prepayid='wx' + hashlib.md5(o['order_id'].encode()).hexdigest()[:28],
				noncestr=digits(16), timestamp=str(int(datetime.now().timestamp())), package='Sign=WXPay')
		wx['sign'] = hashlib.md5('&'.join('%s=%s' % kv for kv in sorted(wx.items())).encode()).hexdigest().upper()
		out.update(wx)
	return out

def hb_spend(uid, amount):
	for h in sorted((h for h in S['hongbao'].values() if h['uid'] == uid and hbstate(h) == 0), key=lambda h: h['end_date']):
		if amount <= 0:
			break
		use = min(amount, h['money'])
		amount, h['money'] = amount - use, round(h['money'] - use, 2)
		if h['money'] <= 0:
			h['money'], h['used'], h['use_date'] = use, True, ts()

def pay(o):
	"""Marks an order paid (test control only): a discount order takes balance and red packets and makes its cards."""
	if o['paid']:
		return
	o['paid'] = True
	u = S['users'][o['uid']]
	if o['kind'] == 'zhekou':
		u['balance'] = round(u['balance'] - min(o['user_money'], u['balance'], o['total'] - o['hongbao_amount']), 2)
		hb_spend(u['user_id'], o['hongbao_amount'])
		z = ZK[o['ticket_id']]
		car = default_car(u['user_id']) or {}
		for _ in range(o['buy_count']):
			sid = str(nid())
			S['subs'][sid] = dict(sub_order_id=sid, order_id=o['order_id'], uid=u['user_id'], ticket_id=z['ticket_id'],
					shop_id=z['shop_id'], price=o['price'], car_type=z['car_type'], state=1, verify_code=digits(6),
					start=ds(today()), end=ds(today() + timedelta(days=z['expire_days'])), use_date='',
					car_license=car.get('car_license', ''), update=ts())
		msg(u['user_id'], '您购买的%s洗车券%d张已支付成功。' % (SHOPS[z['shop_id']]['shop_name'], o['buy_count']))

@cmd(90007)
def zk_paid(q):
	u = me(q)
	o = order_of(q, ('zhekou',), u['user_id'], 90008)
	if not o['paid']:
		raise Err(90007, '订单尚未支付成功')
	o['trade_no'] = o['trade_no'] or q.s('trade_no')
	subs = [s for s in S['subs'].values() if s['order_id'] == o['order_id']]
	return ok(order_id=o['order_id'], wash_note='请在有效期内到%s出示验证码洗车' % SHOPS[o['shop_id']]['shop_name'],
			wash_date='%s 至 %s' % (subs[0]['start'], subs[0]['end']),
			sub_order_list=[dict(sub_order_id=s['sub_order_id'], verify_code=s['verify_code']) for s in subs])

ZK_TYPES = {1: (1,), 2: (2,), 3: (11, 12, 13), 4: (3,)}

@cmd(90008)
def my_zk_cards(q):
	u = me(q)
	t = q.i('order_type', 1)
	mine = sorted((s for s in S['subs'].values() if s['uid'] == u['user_id']), key=lambda s: -int(s['sub_order_id']))
	return ok(order_type=t, no_comments_count=sum(1 for s in mine if s['state'] == 2), ticket_order_list=[dict(
			card_shop(SHOPS[s['shop_id']]), order_state=s['state'], ticket_id=s['ticket_id'], sub_order_id=s['sub_order_id'],
			order_id=s['order_id'], price=s['price'], start_date=s['start'], end_date=s['end'], car_license=s['car_license'],
			use_date=s['use_date'], verify_code=s['verify_code'], car_type=s['car_type'],
			date_note='有效期至' + s['end'], update_time=s['update']) for s in mine if s['state'] in ZK_TYPES.get(t, ())])

@cmd(90009)
def zk_refund(q):
	u = me(q)
	s = S['subs'].get(q.s('sub_order_id'))
	if not s or s['uid'] != u['user_id'] or s['state'] != 1:
		raise Err(90009, '该洗车券不能退款')
	s['state'], s['update'] = 12, ts()
	u['balance'] = round(u['balance'] + s['price'], 2)
	msg(u['user_id'], '洗车券%s已退款，%s元已退回您的账户余额。' % (s['sub_order_id'], money(s['price'])))
	return ok(refund_id=nid())

def hbstate(h):
	return 1 if h['used'] else 2 if h['end_date'] < ds(today()) else 0

@cmd(90010)
def claim_hongbao(q):
	u = me(q)
	o = order_of(q, ('free', 'zhekou'), u['user_id'], 90008)
	h = next((h for h in S['hongbao'].values() if h['order_id'] == o['order_id']), None)
	if not h:
		h = dict(hongbao_id=nid(), uid=u['user_id'], order_id=o['order_id'], money=float(random.choice((2, 3, 5, 8))),
				start_date=ds(today()), end_date=ds(today() + timedelta(days=30)), used=False, use_date='')
		S['hongbao'][h['hongbao_id']] = h
	return ok(hongbao_amount=h['money'], end_date=h['end_date'], total_amount=hb_avail(u['user_id']))

@cmd(90011)
def my_hongbao(q):
	u = me(q)
	mine = sorted((h for h in S['hongbao'].values() if h['uid'] == u['user_id']), key=lambda h: (hbstate(h), h['end_date']))
	return ok(hongBao_count=len(mine), hongBaoList=[dict(hongbao_id=h['hongbao_id'], money=h['money'], start_date=h['start_date'],
			end_date=h['end_date'], state=hbstate(h), use_date=h['use_date']) for h in mine])

# ---------------------------------------------------------------- on-site maintenance (1400xx, 1600xx)

XB_STATUS = {0: '待确认', 1: '待上门', 5: '待点评', 6: '已完成', -1: '已取消'}
PAY_NAMES = {'1': '线下支付', '2': '支付宝', '3': '微信支付'}

def xb_part(pid):
	if pid in OILS:
		o = OILS[pid]
		return dict(parts_id=pid, parts_img=img(o['img']), parts_kind=o['parts_kindname'], parts_name=o['parts_name'], parts_sum='1',
				price=o['price'], parts_kindname=o['parts_kindname'])
	p = PARTS[pid]
	return dict(parts_id=pid, parts_img=img(p['img']), parts_kind=p['part_name'], parts_name=p['brand'] + p['part_name'], parts_sum='1',
			price=p['price'], parts_kindname=p['part_name'])

@cmd(140004)
def xb_parts(q):
	if q.s('carmodel_id') not in MODELS:
		raise Err(140106, '请先选择车型')
	u = S['users'].get(q.uid(), {})
	oil = min(C['oils'], key=lambda o: o['price'])['parts_id']
	out = ok(error_content='', default_mobile=u.get('account', ''),
			oillist=[dict(xb_part(o['parts_id']), price=str(o['price'])) for o in C['oils']])
	for t in ('1', '2'):
		parts = [xb_part(i) for i in XB['parts'][t] + [oil]]
		out['baoyang' + t] = parts
		out['old_price_' + t] = round(sum(p['price'] for p in parts) * 1.3 + XB['fee'][t] * 2.5)
	return out

def slot_taken(t):
	return sum(1 for o in orders('xingban') if o['state'] != -1 and o['service_time'] == t)

@cmd(140005)
def xb_slots(q):
	nowt, data = ts(), []
	for i in range(7):
		d = ds(today() + timedelta(days=i))
		data.append(dict(date=d, times=[dict(usabletime=t) for t in XB['slots']
				if '%s %s' % (d, t) > nowt and slot_taken('%s %s' % (d, t)) < XB['slot_capacity']]))
	return ok(data=data, showtime=[dict(Time=t) for t in XB['slots']])

@cmd(140010)
def xb_submit(q):
	u = me(q)
	a, c = S['addrs'].get(q.s('addressid')), S['cars'].get(q.i('carid'))
	if not a or a['uid'] != u['user_id']:
		raise Err(140101, '请选择服务地址')
	if not c or c['uid'] != u['user_id']:
		raise Err(140102, '请选择车辆')
	bt = q.s('baoyang_type')
	if bt not in XB['fee']:
		raise Err(140103, '请选择保养类型')
	t = svc_time(q)
	if t.strftime('%H:%M') not in XB['slots']:
		raise Err(20007, '服务时间无效')
	if slot_taken(ts(t)) >= XB['slot_capacity']:
		raise Err(140104, '该时段已约满，请选择其他时间')
	pids = [] if q.i('has_parts', 1) == 2 else [i for i in ids(q.s('partids')) if i in PARTS or i in OILS] \
		or XB['parts'][bt] + [min(C['oils'], key=lambda o: o['price'])['parts_id']]
	parts = [xb_part(i) for i in pids]
	total = sum(float(p['price']) for p in parts)  # the visit itself is free; fee only makes the old price
	v = use_voucher(u, q.s('card_id') or q.s('card_no'), bt, 140105)
	disc = min(total, v['amount']) if v else 0
	r = car_row(c)
	o = dict(kind='xingban', order_id=str(nid()), uid=u['user_id'], state=0, paid=False, bt=bt, has_parts=q.i('has_parts', 1),
			payid=q.s('payid') or '1', parts=parts, total=total, discount=disc, card=v['hongbao_id'] if v else '',
			gift_card='%s %g元' % (v['hongbao_name'], v['amount']) if v else '', service_time=ts(t),
			address=a['city_name'] + a['area_name'] + a['address'], contact=a['name'], phone=a['phone'], car=r,
			dist_id=a['a_id'], origin=q.s('origin'), created=ts())
	S['orders'][o['order_id']] = o
	msg(u['user_id'], '您的上门%s订单%s已提交，服务时间%s，我们会尽快与您确认。' % (XB['names'][bt], o['order_id'], o['service_time']))
	return ok(error_content='', orderid=o['order_id'])

def xb_pay(o):
	return '%s（%s）' % (PAY_NAMES.get(o['payid'], '线下支付'), '已支付' if o['paid'] else '未支付')

@cmd(160010)
def xb_orders(q):
	u = me(q)
	return ok(error_content='', order_list=[dict(car_logo=o['car']['brand_logo'], car_brand=o['car']['brand'],
			car_series=o['car']['series'], car_model=o['car']['model'], order_id=o['order_id'], status=XB_STATUS.get(o['state'], ''),
			baoyang_type=XB['names'][o['bt']], address=o['address'], service_time=o['service_time'],
			mode='5' if o['state'] >= 5 else str(o['state']), license=o['car']['car_license'], gettotal=money(o['discount']),
			totalorders=money(o['total']), amount=money(o['total'] - o['discount']), paymenttypes=o['payid'],
			paymentstatustmp='已支付' if o['paid'] else '未支付') for o in orders('xingban', u['user_id'])])

@cmd(160012)
def xb_order(q):
	o = S['orders'].get(q.s('orderid') or q.s('order_id'))
	if not o or o['kind'] != 'xingban':
		raise Err(20001, '订单不存在')
	return ok(error_content='', status=XB_STATUS.get(o['state'], ''), service_time=o['service_time'], address=o['address'],
			gift_card=o['gift_card'], service_amount=o['total'] - o['discount'], service_type=XB['names'][o['bt']],
			payment=xb_pay(o), parts_list=[{k: p[k] for k in ('parts_id', 'parts_img', 'parts_kind', 'parts_name', 'parts_sum', 'price')}
			for p in o['parts']])

@cmd(40020)
def discover(q):
	"""Maintenance articles (type 0 all): the parts an article offers and their price, -1 for a quote request."""
	t = q.s('type', '0')
	return ok(discover_list=page(q, [dict(title=a['title'], url=a['url'], part_id=','.join(a['part_ids']),
			price=sum(float(xb_part(i)['price']) for i in a['part_ids']) if a['part_ids'] else -1)
			for a in XB['discover'] if t in ('0', '', a['type'])]))

@cmd(140008)
def xb_comments(q):
	cs = XB['comments']
	avg = sum(c['score'] for c in cs) / len(cs) if cs else 5.0
	return ok(scores='%.1f' % avg, total=len(cs), comment_list=[dict(c, score='%.1f' % c['score']) for c in page(q, cs, 10)])

# ---------------------------------------------------------------- dispatcher and test controls

def dispatch(q):
	with LOCK:
		try:
			tick()
			f = CMD.get(q.i('message', -1))
			if not f:
				raise Err(1001, '未知命令')
			return f(q)
		except Err as e:
			return dict(e.extra, error=e.code, error_message=e.msg, error_content=e.msg)
		except Exception:
			traceback.print_exc()
			return dict(error=1001, error_message='服务器错误', error_content='服务器错误')

def test_control(name, q):
	with LOCK:
		o, u = S['orders'].get(q.s('order_id')), by_account(q.s('account'))
		if name == 'sms':
			return dict(error=0, account=q.s('account'), check_code=S['sms'].get(q.s('account'), ('',))[0])
		elif name == 'user' and u:
			u.update(balance=q.f('balance', u['balance']), point=q.i('point', u['point']))
			return dict(error=0, user_id=u['user_id'], balance=u['balance'], point=u['point'])
		elif name == 'voucher':
			v = dict(C['vouchers'][0], ticketnum='T%d' % nid(), end_date=q.s('end_date') or C['vouchers'][0]['end_date'])
			VOUCH[v['ticketnum']] = v
			return dict(error=0, ticketnum=v['ticketnum'])
		elif name == 'pay' and o:
			pay(o)
		elif name == 'state' and q.s('order_id') in S['subs']:
			s = S['subs'][q.s('order_id')]
			s['state'], s['update'] = q.i('state'), ts()
			s['use_date'] = ts() if s['state'] in (2, 3) else s['use_date']
		elif name == 'state' and o:
			st = q.s('state') if o['kind'] == 'shop' else q.i('state')
			if o['kind'] == 'free' and st == 2:
				o['use_date'] = ts()
			o['state'] = st
		elif name == 'age' and u:
			back = timedelta(days=q.i('days', 7))
			for x in orders('free', u['user_id']):
				for k in ('created', 'start', 'end'):
					x[k] = ds(datetime.strptime(x[k], '%Y-%m-%d').date() - back)
		else:
			return dict(error=1001, error_message='no such order or control')
		return dict(error=0, order_id=o['order_id'] if o else '', state=o.get('state', '') if o else '', paid=o.get('paid', False) if o else False)

PAGES = {'cuxiaofenxiang': '邀请好友', 'kongtiaoqingxi': '空调清洗', 'surveyquestion': '服务评价', 'fuwuliucheng': '服务流程',
		'changjianwenti': '常见问题', 'chezhushuo': '车主说', 'appbaoyangjilu': '保养记录', 'hongbaoshare': '分享领红包',
		'washfree': '免费洗车'}

def png():
	"""A 160 x 120 picture in one solid colour (blue grey), so that shop photos, logos and parts show."""
	rows = (b'\x00' + b'\x78\x90\x9c' * 160) * 120
	chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
	return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 160, 120, 8, 2, 0, 0, 0)) \
		+ chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')

PNG = png()
API = ('/mobilev3/appjson.ashx', '/mobile/androidjson.ashx')
CERT_PEM = b''

class Handler(BaseHTTPRequestHandler):
	server_version = 'StubBackend/1.0'

	def setup(self):
		if isinstance(self.request, ssl.SSLSocket):
			self.request.settimeout(30)
			self.request.do_handshake()
		BaseHTTPRequestHandler.setup(self)

	def do_GET(self):
		u = urlsplit(self.path)
		path = u.path.lower()
		q = Q((k, v[-1]) for k, v in parse_qs(u.query, keep_blank_values=True).items())
		n = int(self.headers.get('Content-Length') or 0)
		if n:
			q.update((k, v[-1]) for k, v in parse_qs(self.rfile.read(n).decode('utf-8', 'replace'), keep_blank_values=True).items())
		if path in API:
			r = dispatch(q)
			sys.stderr.write('  message=%s user=%s -> error %s\n' % (q.get('message'), q.uid(), r.get('error')))
			self.reply(200, 'application/json; charset=utf-8', json.dumps(r, ensure_ascii=False).encode('utf-8'))
		elif path == '/__test/cert' and CERT_PEM:
			self.reply(200, 'application/x-pem-file', CERT_PEM)
		elif path.startswith('/__test/'):
			self.reply(200, 'application/json; charset=utf-8', json.dumps(test_control(path[8:].strip('/'), q), ensure_ascii=False).encode('utf-8'))
		elif path.endswith(('.png', '.jpg', '.jpeg', '.gif')):
			self.reply(200, 'image/png', PNG)
		else:
			name = path.rstrip('/').rsplit('/', 1)[-1].split('.')[0]
			title = PAGES.get(name, name or '首页')
			self.reply(200, 'text/html; charset=utf-8', ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
					'<body><h1>%s</h1><p>%s</p></body></html>' % (title, title, u.query.replace('<', '&lt;'))).encode('utf-8'))

	do_POST = do_GET

	def reply(self, code, ctype, body):
		self.send_response(code)
		self.send_header('Content-Type', ctype)
		self.send_header('Content-Length', str(len(body)))
		self.end_headers()
		if self.command != 'HEAD':
			self.wfile.write(body)

	do_HEAD = do_GET

class TLSServer(ThreadingHTTPServer):
	daemon_threads = True

	def get_request(self):
		sock, addr = self.socket.accept()
		return self.ctx.wrap_socket(sock, server_side=True, do_handshake_on_connect=False), addr

	def handle_error(self, request, client_address):
		sys.stderr.write('  tls connection from %s failed: %s\n' % (client_address[0], sys.exc_info()[1]))

def main():
	global CERT_PEM
	a = sys.argv[1:]
	d = a[0] if a else os.path.join(HERE, '..', '..', 'target', 'stub-server')
	http_port, https_port = int(a[1]) if len(a) > 1 else 80, int(a[2]) if len(a) > 2 else 443
	addr = a[3] if len(a) > 3 else '127.0.0.1'
	servers = [ThreadingHTTPServer((addr, http_port), Handler)]
	servers[0].daemon_threads = True
	if os.path.exists(os.path.join(d, 'cert.pem')):
		s = TLSServer((addr, https_port), Handler)
		s.ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
		s.ctx.load_cert_chain(os.path.join(d, 'cert.pem'), os.path.join(d, 'key.pem'))
		CERT_PEM = open(os.path.join(d, 'cert.pem'), 'rb').read()
		servers.append(s)
	for s in servers[1:]:
		threading.Thread(target=s.serve_forever, daemon=True).start()
	sys.stderr.write('stand-in backend on %s:%d%s\n' % (addr, http_port, ' and :%d (https)' % https_port if len(servers) > 1 else ''))
	sys.stderr.flush()
	servers[0].serve_forever()

if __name__ == '__main__':
	main()
