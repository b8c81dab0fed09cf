(ns dda.c4k-nextcloud.uberjar
  (:require [clojure.edn :as edn]
            [clojure.walk :as walk])
  (:import (org.yaml.snakeyaml DumperOptions DumperOptions$FlowStyle Yaml)))

(def required-keys [:fqdn :cluster-issuer :db-user :db-password :admin-user :admin-password])

(def secret-name "nextcloud-env")

(defn secret [{:keys [fqdn db-user db-password admin-user admin-password]}]
  {:apiVersion "v1" :kind "Secret" :metadata {:name secret-name}
   :stringData {:POSTGRES_DB "nextcloud" :POSTGRES_HOST "postgres"
                :POSTGRES_USER db-user :POSTGRES_PASSWORD db-password
                :NEXTCLOUD_ADMIN_USER admin-user :NEXTCLOUD_ADMIN_PASSWORD admin-password
                :NEXTCLOUD_TRUSTED_DOMAINS fqdn}})

(defn app [app-name image port]
  [{:apiVersion "apps/v1" :kind "Deployment" :metadata {:name app-name}
    :spec {:selector {:matchLabels {:app app-name}}
           :template {:metadata {:labels {:app app-name}}
                      :spec {:containers [{:name app-name :image image
                                           :ports [{:containerPort port}]
                                           :envFrom [{:secretRef {:name secret-name}}]}]}}}}
   {:apiVersion "v1" :kind "Service" :metadata {:name app-name}
    :spec {:selector {:app app-name} :ports [{:port port}]}}])

(defn ingress [{:keys [fqdn cluster-issuer]}]
  {:apiVersion "networking.k8s.io/v1" :kind "Ingress"
   :metadata {:name "nextcloud" :annotations {"cert-manager.io/cluster-issuer" cluster-issuer}}
   :spec {:tls [{:hosts [fqdn] :secretName "nextcloud-tls"}]
          :rules [{:host fqdn
                   :http {:paths [{:path "/" :pathType "Prefix"
                                   :backend {:service {:name "nextcloud" :port {:number 80}}}}]}}]}})

(defn manifests [config]
  (concat [(secret config)] (app "postgres" "postgres" 5432) (app "nextcloud" "nextcloud" 80)
          [(ingress config)]))

(defn to-yaml [docs]
  (let [options (doto (DumperOptions.) (.setDefaultFlowStyle DumperOptions$FlowStyle/BLOCK))]
    (.dumpAll (Yaml. options) (.iterator (walk/stringify-keys docs)))))

(defn -main [& args]
  (if (not= 1 (count args))
    (println "usage: java -jar c4k-nextcloud.jar CONFIG.edn")
    (let [config (edn/read-string (slurp (first args)))
          missing (remove #(contains? config %) required-keys)]
      (if (seq missing)
        (apply println "missing config keys:" missing)
        (do (print (to-yaml (manifests config)))
            (flush))))))
