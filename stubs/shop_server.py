# A stand-in that replaces the shop's server for local runs of the app; it is not the real server.
# Run: python3 stubs/shop_server.py [--port 8080]
# Standard library only; state in memory, seeded from seed.json.
import json,os,re,sys,time,http.server
from urllib.parse import parse_qsl,urlsplit
class O(dict):__getattr__=dict.get;__setattr__=dict.__setitem__# x.k is x["k"]
class No(Exception):pass
a=sys.argv;PORT=int(a[a.index("--port")+1]) if "--port" in a else 8080
S=json.load(open(os.path.join(os.path.dirname(__file__),"seed.json")),object_hook=O)
AT={a.id:O(a,g=g.name) for g in S.attribute_groups for a in g.attributes}
ST=dict(zip("12345",("New","In progress","In shipping","Done","Cancelled")))
IMG,R,P="/images/",{},O()# P: the parameters of this request
def no(m,c=422):raise No(m,c)
def on(k):return lambda f:R.setdefault(k,f)
def pick(d,ks):return{k:d.get(k) for k in ks.split()}
def num(k,t=int,*d):v=P.get(k);return t(v) if v not in(None,"") else d[0] if d else no(k+" is required")
def text(k,*d):return str(P.get(k) or "").strip() or(d[0] if d else no(k+" is required"))
def ids(k):return{int(x) for x in(P[k] if type(P.get(k))==list else[P[x] for x in P if x.startswith(k+"[")])}# JSON list, or k[0], k[1]...
def paged(xs):n=max(1,num("page",int,1));return{"data":xs[n*10-10:n*10],"current_page":n,"last_page":max(1,(len(xs)+9)//10)}
def find(xs,i,k="id"):return next((x for x in xs if x.id==i),None) or no(f"Unknown {k} {i}")
def get(k):c=k.removesuffix("_id");return find(next(S[n] for n in(c,c+"s",c+"es",c[:-1]+"ies") if n in S),num(k),k)# k names the list
def new_id(xs):return max((x.id for x in xs),default=0)+1
def now():return time.strftime("%Y-%m-%d %H:%M")
def url(f):return f"http://localhost:{PORT}{IMG}{f}"
def img(x):return x.name.lower().replace(" ","_")+".png"
def ax(a):return[{"id":i,"attribute_name":AT[i].name} for i in a]
def subs(c):return[x for x in S.categories if x.parent_id==c]
def price(x):return x.discount or x.price
def tid(x):return 100+x.id# product type id: what cart calls send as product_id
def cname(x):return find(S.categories,x.category_id).name
def in_cat(c):return[x for x in S.products if x.category_id in{c,*(s.id for s in subs(c))}]
def own(x,a):b=a-set(x.attributes);return no(f"{x.name} has no attribute {min(b)}") if b else sorted(a)
def cat(c):
 return O(id=c.id,image_path=IMG,image=img(c),name=c.name,details=c.name+" cuts",has_sub_category=bool(subs(c.id)),
  is_main_category=not c.parent_id,products_number=len(in_cat(c.id)))
def base(x):return O(id=x.id,name=x.name,price=x.price,price_after_discount=price(x),has_discount=bool(x.discount),currency=S.currency)
def product(x):# default attributes: the first of each group
 return O(base(x),image_path=IMG,image=img(x),product_type_id=tid(x),category_name=cname(x),available=True,
  fav=int(x.id in S.favourites),in_cart=int(x.id in{l.product_id for l in S.cart}),default_attributes=ax(sorted({AT[i].g:i for i in x.attributes[::-1]}.values())))
def details(x):return O(base(x),description=f"{x.name} ({cname(x)})")
def am(x,k):return O(id=x.id,name=x.name,attribute_type="text",color="",attributes=k)
def groups(a):return[am(g,k) for g in S.attribute_groups if(k:=[am(x,[]) for x in g.attributes if x.id in a])]
def line(l):# a CartModel
 x,a=find(S.products,l.product_id),l.attributes
 return O(base(x),id=l.id,product_detail_id=tid(x),product_id=x.id,image_path=IMG,image=img(x),number_of_available_products=99,
  count=l.count,price_after_discount=x.discount,total=round(l.count*price(x),2),category_name=cname(x),attributes=ax(a),
  details=[{"key":AT[i].g,"value":AT[i].name} for i in a])
def cart():ls=[line(l) for l in S.cart];return{"all_total":round(sum(x["total"] for x in ls),2),"carts":ls}
def coupon():c=text("coupon","").upper();return next((x for x in S.coupons if x.code==c),None) or(c and no(f"Unknown coupon {c}")) or None
def totals(ls,cp):
 pt=round(sum(x["total"] for x in ls),2);tax=round(pt*S.tax_percent/100,2);t=round(pt+S.shipping_cost+tax,2);off=cp and round(pt*cp.percent/100,2)
 return O(products_total=pt,shipping_cost=S.shipping_cost,tax=tax,total=t,discount=off,total_after_coupon=cp and round(t-off,2))
def address(a):g=find(S.regions,a.region_id);return O(a,region_name=g.name,city_name=find(g.cities,a.city_id).name)
def order(ls,a,pm,cp):
 return O(totals(ls,cp),id=new_id(S.orders),status_id="1",order_date=now(),has_rated=False,address=address(a),
  payment_method=pm.name,orders=ls,code=cp and cp.code)
def out(o,ks,**k):return O(pick(o,"id payment_method order_date status_id "+ks),status=ST[o.status_id],**k)
def short(o):return out(o,"has_rated",delivered=int(o.status_id=="4"))
for m in S.payment_methods:m.update(status=1,icon=m.type+".png",image_path=IMG)
for x in S.banks+S.sliders:x.image=url(x.image)
S.orders=[O(order([line(O(id=i+1,product_id=x,count=n,attributes=a)) for i,(x,n,a) in enumerate(o.lines)],S.addresses[0],
 find(S.payment_methods,o.payment_method_id or 1),None),**pick(o,"id status_id order_date"),has_rated=bool(o.has_rated)) for o in S.orders]

@on("GET products")
def _():
 xs,ch=S.products,ids("attributes_filter")# any chosen attribute matches
 lo,hi=num("filter_prices[from]",float,0),num("filter_prices[to]",float,1e9)
 if "category_id" in P:xs=in_cat(get("category_id").id)
 if P.type=="best_offer_products":xs=[x for x in xs if x.discount]
 return paged([product(x) for x in xs if(not ch or ch&set(x.attributes)) and lo<=price(x)<=hi])
@on("GET filter")
def _():
 xs=in_cat(get("category_id").id);ps=[price(x) for x in xs]
 return O(attributes=groups({i for x in xs for i in x.attributes}),min_price=min(ps,default=0),max_price=max(ps,default=0))
@on("POST product-options")
def _():x=get("product_id");own(x,ids("attribute_id"));return details(x)
def count():n=num("count");return n if n>0 else no("count must be at least 1")
def add(a):
 x={tid(x):x for x in S.products}.get(num("product_id")) or no("Unknown product_id");n,a=count(),own(x,a)
 if l:=[l for l in S.cart if l.product_id==x.id and l.attributes==a]:l[0].count+=n
 else:S.cart.append(O(id=new_id(S.cart),product_id=x.id,count=n,attributes=a))
 return O(cart(),carts_number=len(S.cart))
@on("POST cart/change-count")
def _():get("cart_id").count=count();return cart()
@on("POST favourites/toggle")
def _():i,f=get("product_id").id,S.favourites;f.remove(i) if i in f else f.append(i);return{"product_id":i,"fav":int(i in f)}
def fields(a):
 g=get("region_id");a.update(region_id=g.id,city_id=find(g.cities,num("city_id"),"city_id").id,trade_mark=text("trade_mark",None),
  **{k:text(k) for k in("country_code","phone","street_name","building_number")});return address(a)
@on("POST addresses/create")
def _():
 a=O(id=new_id(S.addresses),default_address=int(not S.addresses),lat=text("lat"),lng=text("lng"),map_address=text("map_address",""))
 r=fields(a);S.addresses.append(a);return r
@on("POST addresses/primary")
def _():
 a,f=get("address_id"),num("default_address");f in(0,1) or no("default_address must be 0 or 1")
 for x in S.addresses if f else[]:x.default_address=0# 1 makes it the only primary
 a.default_address=f;return address(a)
def place(kind=None):
 if not S.cart:no("Your cart is empty")
 a,pm=get("address_id"),get("payment_method")
 if kind and pm.type!=kind:no(f"Payment method {pm.id} is not {kind}")
 S.orders.append(o:=order(cart()["carts"],a,pm,coupon()));S.cart.clear();return o,pm.type
@on("POST orders/create")
def _():o,k=place();return{"payment_url":url(f"pay/{o.id}") if k=="online" else ""}
@on("POST orders/create-transfer")
def _():
 t=O(bank_id=get("bank_id").id,photo=P.get("*files",{}).get("photo_transfer"),
  **{k:text(k) for k in("username","bank_name","account_number")})
 o,_=place("bank_transfer");o.transfer=t;return O(t,order_id=o.id)
@on("GET orders/reorder")
def _():
 o=get("order_id");return out(o,"address orders",coupon=o.code,tax_type=S.tax_type,total_after_coupon=round(o.total_after_coupon or o.total),
  **{k:round(o[k]) for k in("tax","products_total","shipping_cost","total")})
@on("POST orders/cancel")
def _():
 o=get("order_id");o.status_id in "12" or no(f"Order {o.id} is {ST[o.status_id]}, not cancellable")
 o.status_id="5";return short(o)
@on("POST orders/rate")
def _():
 o,r,c=get("order_id"),num("rate",float),text("comment","")
 if o.status_id!="4" or o.has_rated:no(f"Order {o.id} cannot be rated")
 for i in dict.fromkeys(x["product_id"] for x in o.orders):S.rates.append(O(id=new_id(S.rates),product_id=i,rate=r,comment=c,created_at_update=now(),username=S.user.name))
 o.has_rated=True;return short(o)
@on("POST change-password")
def _():
 u,(old,new,again)=S.user,(str(P.get(k) or "") for k in("old_password","password","password_confirmation"))
 for bad,m in((old!=u.password,"Wrong old password"),(len(new)<6,"Password under 6 characters"),(new!=again,"Confirmation differs")):bad and no(m)
 u.password=new
R.update({"POST cart/add":lambda:add(set()),"POST cart/add-with-options":lambda:add(ids("all_attributes")),
 "POST cart/remove":lambda:S.cart.remove(get("cart_id")) or cart(),
 "POST addresses/edit":lambda:fields(get("address_id")),
 "POST addresses/delete":lambda:S.addresses.remove(get("address_id")),
 "GET payment-summary":lambda:get("address_id") and pick(totals(cart()["carts"],coupon()),"total shipping_cost tax total_after_coupon"),
 "POST check-coupon":lambda:(t:=cart()["all_total"],cp:=coupon() or no("coupon is required")) and{"total":t,"total_after_coupon":round(t*(100-cp.percent)/100,2)},
 "GET orders/details":lambda:(o:=get("order_id")) and out(o,"address orders products_total total shipping_cost tax total_after_coupon",coupon=o.discount,delivered=int(o.status_id=="4")),
 "POST edit-account":lambda:S.user.update(name=text("name"),email=text("email")) or pick(S.user,"name email country_code phone"),
 "POST user/location":lambda:S.user.update(lat=num("lat",float),lng=num("lng",float)) or pick(S.user,"lat lng"),
 "GET home":lambda:O(sliders=S.sliders,categories=paged([cat(c) for c in subs(None)]),carts_number=len(S.cart)),
 "GET categories":lambda:paged([cat(c) for c in subs(None)]),
 "GET sub-categories":lambda:paged([cat(c) for c in subs(get("category_id").id)]),
 "GET search":lambda:[O(id=x.id,type="product",name=x.name) for x in S.products if text("query").lower() in x.name.lower()],
 "GET product-details":lambda:details(get("product_id")),
 "GET product-rates":lambda:[pick(x,"id rate comment created_at_update username") for i in[get("product_id").id] for x in S.rates[::-1] if x.product_id==i],
 "GET favourites":lambda:paged([product(find(S.products,i)) for i in S.favourites]),
 "GET cart":lambda:cart(),
 "GET addresses":lambda:paged([address(a) for a in S.addresses]),
 "GET addresses/has-address":lambda:{"has_address":bool(S.addresses)},
 "GET payment-methods":lambda:S.payment_methods,
 "GET banks":lambda:S.banks,
 "GET orders":lambda:paged([short(o) for o in S.orders[::-1]]),
 "GET notifications":lambda:paged(S.notifications[::-1]),
 "GET countries":lambda:S.countries,
 "GET regions":lambda:[pick(x,"id name") for x in S.regions],
 "GET cities":lambda:get("region_id").cities,
 "GET contact":lambda:S.contact})
def multipart(b,ct):# by hand; the app's photo header is `form-data; name="photo_transfer"; filename="photo_1.jpg" "`
 p={"*files":{}}
 for part in b.split(b"--"+(re.search(r'boundary="?([^";]+)',ct) or no("No multipart boundary"))[1].encode())[1:-1]:
  h,_,v=part[2:].partition(b"\r\n\r\n");h=O(re.findall(r'(\w+)="([^"]*)"',h.decode()))# the odd ` "` is skipped
  if "filename" in h:p["*files"][h["name"]]=h["filename"]
  elif "name" in h:p[h["name"]]=v[:-2].decode()
 return p
class H(http.server.BaseHTTPRequestHandler):
 def answer(s):
  u=urlsplit(s.path);k=f"{s.command} {u.path[5:].strip('/')}"
  try:
   f=u.path[:5]=="/api/" and R.get(k) or no(f"No {k}",404);P.clear();P.update(parse_qsl(u.query))
   b,ct=s.rfile.read(int(s.headers["Content-Length"] or 0)),s.headers["Content-Type"] or ""
   P.update(multipart(b,ct) if "multipart" in ct else json.loads(b) if "json" in ct else parse_qsl(b.decode()))
   c,m,d=200,"OK",f()
  except No as e:c,m,d=e.args[1],e.args[0],None
  except Exception as e:c,m,d=422,f"Bad request: {e!r}",None
  b=json.dumps({"status":c<300,"message":m,"data":d}).encode();s.send_response(c);s.send_header("Content-Type","application/json")
  s.send_header("Content-Length",str(len(b)));s.end_headers();s.wfile.write(b)
 do_GET=do_POST=answer
print(f"http://localhost:{PORT}/api/");http.server.HTTPServer(("127.0.0.1",PORT),H).serve_forever()
